/*
 * Joins the repository item and workspace entry views, and adds read and write access to the
 * item's raw content.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceItem extends NdRepositoryItem, NdWorkspaceEntry {

    NdRepositoryItemContent getRawContent() throws NdRepositoryException;

    void setRawContent(NdRepositoryItemContent content) throws NdRepositoryException;

}
