package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.internal.NdInternalWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;

import java.util.Date;

/**
 * The external system folder workspace item base class.
 * <p>This class delegates to another @link NdWorkspaceEntry, which may be either an actual physical @link NdWorkspaceEntry or a virtual one.</p>
 */
public class NdExternalSystemFolderItem extends NdExternalSystemFolderEntry implements NdInternalWorkspaceItem {
  /**
   * Construct external system folder item with existing ESF entry.
   *
   * @param workspaceEntry    NdWorkspaceEntry to act as a delegate.
   * @param containerDirectory NdWorkspaceDirectory holding this object.
   */
  public NdExternalSystemFolderItem(NdWorkspaceEntry workspaceEntry, NdWorkspaceDirectory containerDirectory) {
    // Set the delegate before addSelfToParent, because that method asks the delegate for the
    // container directory.
    this.setDelegate(workspaceEntry);
    addSelfToParent();
  }

  /**
   * Construct external system folder item with virtual ESF entry.
   *
   * @param location           Location of the entry.
   * @param containerDirectory Container directory object for this item.
   * @param properties         List of properties of the virtual entry.
   * @param content            Content (bytes).
   */
  public NdExternalSystemFolderItem(NdLocation location, NdWorkspaceDirectory containerDirectory, NdRepositoryEntryAttribute properties[],
                                    byte[] content) {
    // A freshly built virtual item becomes the delegate, so isESFEntry returns true until a later
    // setDelegate replaces it with a physical entry.
    this.setDelegate(new NdExternalSystemFolderVirtualItem(location, containerDirectory, properties, content));
    addSelfToParent();
  }

  // returns delegate as item
  protected NdWorkspaceItem getItemDelegate() {
    // The first constructor accepts any NdWorkspaceEntry. If that delegate is not an
    // NdWorkspaceItem, every item method here throws ClassCastException.
    return (NdWorkspaceItem) getDelegate();
  }

  //
  // Delegation functions from NdWorkspaceItem
  //

  public NdRepositoryItemContent getContent() throws NdRepositoryException {
    return this.getItemDelegate().getContent();
  }

  public void setContent(NdRepositoryItemContent repositoryItemContent) throws NdRepositoryException {
    this.getItemDelegate().setContent(repositoryItemContent);
  }

  public Date getLastModified() throws NdRepositoryException {
    return this.getItemDelegate().getLastModified();
  }

  public void setLastModified(Date date) throws NdRepositoryException {
    this.getItemDelegate().setLastModified(date);
  }

  public boolean isReadable() throws NdRepositoryException {
    return this.getItemDelegate().isReadable();
  }

  public boolean isWritable() throws NdRepositoryException {
    return this.getItemDelegate().isWritable();
  }

  public NdRepositoryItemContent getRawContent() throws NdRepositoryException {
    return this.getItemDelegate().getRawContent();
  }

  public void setRawContent(NdRepositoryItemContent content) throws NdRepositoryException {
    this.getItemDelegate().setRawContent(content);
  }
}
