package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalCollectionClassProvider;

/**
 * Generic BOM (base-object model) interface, implemented by external host BOMs
 * among others.
 */
public interface NdPromBom extends NdDesignExternalClassProvider, NdExternalCollectionClassProvider {

    /**
     * Returns all classes of this BOM; the external implementation returns an empty array, never
     * null, when the BOM cannot be loaded.
     */
    NdPromClass[] getClasses();

    NdPromEnumeration[] getEnumerations();

    boolean isCollectionClass(NdPromClass npc);

    boolean isEnumerableCollectionClass(NdPromClass npc);
}
