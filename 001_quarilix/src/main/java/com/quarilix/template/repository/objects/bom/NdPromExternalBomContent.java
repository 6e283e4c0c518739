package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.template.repository.NdRomException;

/**
 * Internal Prom representation of an external BOM.
 * <p/>
 *         
 * External BOM support
 */
public interface NdPromExternalBomContent extends NdPromBomContent {
    // Manage the class provider resource.

    public NdClassProviderResource getClassProviderResource() throws NdRomException;

    /**
     * Null is accepted only when the BOM was supplied directly; otherwise the implementation
     * throws IllegalArgumentException.
     */
    public void setClassProviderResource(NdClassProviderResource resource) throws NdRomException;

    // Manage the imported BOM.

    public NdPromBom getBom() throws NdRomException;
    /**
     * Redeclared so copies can be made through this interface.
     */
    public Object clone();
}
