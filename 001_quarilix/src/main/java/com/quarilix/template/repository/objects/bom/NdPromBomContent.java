/*
 * Declares the shared contract for Prom content standing for BOM elements, merging entity, naming,
 * group membership and management properties with lookup of the owning Prom item and cloning.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

/**
 * Base interface for all Prom content that implements BOM elements.
 * <p/>
 *         
 * BOM support
 */
public interface NdPromBomContent extends NdPromEntityContent, NdPromNamedContent, NdPromGroupItemContent, NdPromEntityManagementPropertiesHolder, Cloneable {

    NdPromItem getPromItem();
    /**
     * Redeclared public so callers can copy any BOM content through this interface.
     */
    public Object clone();
}
