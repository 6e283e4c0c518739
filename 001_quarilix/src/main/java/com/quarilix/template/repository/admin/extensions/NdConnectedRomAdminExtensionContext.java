package com.quarilix.template.repository.admin.extensions;

import com.quarilix.template.repository.NdRomConnectionManager;

/**
 * Extends the admin extension context to also give access to some connection 
 * variables defined by the scope the extensions currently operate in
 */

public interface NdConnectedRomAdminExtensionContext extends NdRomAdminExtensionContext
{
    /**
     * Gives extensions the connection manager of the scope they currently run in.
     */
    NdRomConnectionManager getRomConnectionManager();
}
