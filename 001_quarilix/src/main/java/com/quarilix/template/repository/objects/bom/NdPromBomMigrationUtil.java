package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * Helpers that rebuild Srl class and enumeration content from stored content.
 */
public class NdPromBomMigrationUtil {

    /**
     * Creates Class object from resource
     *
     * @param ncs resource
     * @param npen parent node
     * @return class
     */
    public static NdPromSrlClassContent createSrlClassContent(NdNamedContent ncs, NdPromEntityNode npen) {
        // Rebuilds a class from stored named content under an existing tree node, rather than
        // starting empty from a project.
        return new NdPromSrlClassContentImpl(ncs, npen);
    }

    /**
     * Creates Enumeration object from resource
     *
     * @param ncs resource
     * @param npen parent node
     * @return enumeration
     */
    public static NdPromSrlEnumerationContent createSrlEnumerationContent(NdNamedContent ncs, NdPromEntityNode npen) {
        // Same as the class form, for enumerations.
        return new NdPromSrlEnumerationContentImpl(ncs, npen);
    }

}
