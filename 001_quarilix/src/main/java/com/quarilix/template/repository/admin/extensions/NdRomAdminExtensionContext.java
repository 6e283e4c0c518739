package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.tools.NdEntryUpdateInfo;

/**
 *  An NdRomAdminExtension object uses an object of this type to communicate
 *  with the administration application.
 */
public interface NdRomAdminExtensionContext {
    /**
     * Gets the repository workspace connection for the selected ROM.
     */
    public abstract NdWorkspaceConnection getWorkspaceConnection();
    /**
     * Adds a NdEntryUpdateInfo object representing a problem 
     * that occurred during the operation or a change that was made to
     * the ROM.
     */
    public abstract void addUpdateInfo(NdEntryUpdateInfo updateInfo);
    /**
     * Returns the previously added NdEntryUpdateInfo objects.
     */
    public abstract NdEntryUpdateInfo[] getUpdateInfos();
}
