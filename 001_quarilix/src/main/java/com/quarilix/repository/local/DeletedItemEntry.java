/*
 * Represents an item the system repository reports as deleted, and reads everything about it from
 * the workspace's system version manager at its version location. Attributes and content are
 * loaded when first asked for and kept in the inherited item state. Lock, history, label and
 * status queries, and restore, are passed to the containing deleted-items directory as batches of
 * one entry.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;

/**
 * An entry of NdDeletedItemsDirectory: an item the system repository reports as deleted. It has a
 * location under the virtual directory and the matching version location under the container;
 * its attributes and content are read from the system version manager at the version location.
 */
class DeletedItemEntry extends NdVirtualWorkspaceItem
{
  private NdLocation versionLocation;

  DeletedItemEntry(NdLocation location, NdLocation versionLocation, NdDeletedItemsDirectory directory)
  {
    // No attributes or content are given at creation; they are filled in on first use.
    super(location, directory, null, null);
    this.versionLocation = versionLocation;
  }

  NdLocation getVersionLocation()
  {
    return versionLocation;
  }

  private NdVersioningSystemVersionManager getSystemVersionManager() throws NdRepositoryException
  {
    return NdRepositorySupport.getWorkspace(this).getSystemVersionManager();
  }

  /**
   * The attributes are loaded on first use; an item unknown to the system repository has none.
   */
  NdRepositoryEntryAttribute[] getAttributes() throws NdRepositoryException
  {
    if (!hasAttributes())
      loadAttributes();
    return getAttributeArray();
  }

  private void loadAttributes() throws NdRepositoryException
  {
    try
    {
      // Fetched at the version location, not at the entry's own location under the virtual
      // directory.
      setAttributes(getSystemVersionManager().getAttributes(versionLocation));
    }
    catch (NdRepositoryEntryNotFoundException enfe)
    {
      // An entry the system repository cannot find gets an empty attribute array instead of an
      // error.
      setAttributes(new NdRepositoryEntryAttribute[0]);
    }
  }

  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(String[] attributeIdentifiers) throws NdRepositoryException
  {
    // Loaded first, because the inherited lookup reads the kept attributes.
    if (!hasAttributes())
      loadAttributes();
    return super.getRepositoryEntryAttributes(attributeIdentifiers);
  }

  /**
   * The content is fetched once from the system repository and kept; protected content is
   * decrypted, so the kept text is plain.
   */
  public NdRepositoryItemContent getContent() throws NdRepositoryException
  {
    if (getContentText() == null)
    {
      NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
      String text = workspace.getSystemVersionManager().getContent(versionLocation);
      // Protection is judged from the attributes, which this call may load first.
      if (NdWorkspaceSupport.isProtected(getAttributes()))
        text = NdWorkspaceSupport.decryptProtectedContent(workspace, text);
      // Only the decrypted text is kept, so later calls return it without asking the server again.
      setContentText(text);
    }
    return new NdRepositoryItemContent(getContentText());
  }

  /**
   * The content as the system repository holds it, read fresh each time.
   */
  public NdRepositoryItemContent getRawContent() throws NdRepositoryException
  {
    // Neither kept nor decrypted, so for a protected item it differs from getContent.
    return new NdRepositoryItemContent(getSystemVersionManager().getContent(versionLocation));
  }

  private NdDeletedItemsDirectory getDirectory()
  {
    return (NdDeletedItemsDirectory) getContainerDirectory();
  }

  public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException
  {
    // A batch of one through the directory; element 0 is this entry's answer.
    return getDirectory().getEntryLockInfos(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException
  {
    return getDirectory().getHistories(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException
  {
    return getDirectory().getLabels(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException
  {
    return getDirectory().getStatusInfos(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public void restore() throws NdRepositoryException
  {
    getDirectory().restore(new NdWorkspaceEntry[] { this });
  }

  public boolean isGloballyDeleted()
  {
    // Always true for this class.
    return true;
  }
}
