/*
 * Checks that NdPromDiffQueryTargetConfig reads its filters from the children of a target element.
 * The helpers build a valued child that reports a fixed display name and value, and a structured
 * target whose only elements are the given children. One child named "filtersXML" holding a
 * minimal XML document must produce an extractor config.
 */
package com.quarilix.template.repository.query.java.diff;

import static org.junit.Assert.assertNotNull;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;

import org.junit.Test;

/**
 * One side of a comparison read from the children of its target element.
 */
public class NdPromDiffQueryTargetConfigTest {

    private static NdValuedInstance child(final String name, final String value) {
        return new NdValuedInstance(null) {
            public String getDisplayName() { return name; }
            public String getValue() { return value; }
        };
    }

    private static NdStructuredInstance target(final NdInstantiationElement... children) {
        return new NdStructuredInstance(null) {
            public NdInstantiationElement[] getElements() { return children; }
        };
    }

    @Test
    public void shortFiltersAreRead() throws Exception {
        NdPromDiffQueryTargetConfig config = new NdPromDiffQueryTargetConfig();

        // The first argument is null. The configuration comes only from the target's children, and
        // here the one child carries the filters text.
        config.initializePromDiffQueryTargetConfig(null, target(child("filtersXML", "<RomExtractorConfig/>")));

        assertNotNull(config.getExtractorConfig());
    }
}
