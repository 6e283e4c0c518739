/*
 * Checks two parts of the object model for srl content. A content impl built over a section finds
 * a class declared in it by that class's name child. The type descriptor resolver writes an array
 * type back in the same text it parsed. Test content is built as named elements with text
 * children.
 */
package com.quarilix.template.repository.objects.bom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;

import org.junit.Test;

/**
 * Classes declared in "srl" content, and the type names written for them.
 */
public class NdPromSrlBomContentImplTest {

    /**
     * A named element holding a single text child, the form the name and type fields take.
     */
    private static NdNamedContent named(String name, String text) {
        NdNamedContent content = new NdNamedContent(name);
        content.addElement(new NdText(text));
        return content;
    }

    @Test
    public void newContentFindsItsClassByName() {
        NdContentSection section = new NdContentSection("srl");
        NdNamedContent customer = new NdNamedContent("class");
        customer.addNamedContent(named("name", "Customer"));
        customer.addNamedContent(named("type", "object"));
        section.addNamedContent(customer);

        // The second argument is null; the section alone is given to find its classes from.
        NdPromSrlBomContentImpl bom = new NdPromSrlBomContentImpl(section, null);

        assertNotNull(bom.findExternalClass("Customer"));
    }

    @Test
    public void arrayTypeNameIsWrittenAsArray() throws Exception {
        // An anonymous subclass with nothing overridden, so only the resolver's own parsing and
        // formatting are exercised.
        BomTypeDescriptorResolver resolver = new BomTypeDescriptorResolver() { };

        // false is passed as the formatting flag, and "array of integer" must come back unchanged.
        assertEquals("array of integer",
                resolver.formatTypeName(resolver.parseTypeDescriptor("array of integer"), false));
    }
}
