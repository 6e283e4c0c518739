package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;

import java.util.Date;

/**
 * A read-only entry of an NdDeletedItemsDirectory: an item that the system repository reports as
 * deleted. Its content and attributes come from the system repository at its version location;
 * the versioning queries and the restore go through its directory, and every other modifying
 * operation throws.
 */
class DeletedItemEntry implements NdWorkspaceItem {

  private NdLocation location;

  private NdLocation versionLocation;

  private NdDeletedItemsDirectory directory;

  /**
   * location is the entry's place under the deleted items directory, versionLocation the place of
   * the deleted item under the container directory.
   */
  DeletedItemEntry(NdLocation location, NdLocation versionLocation, NdDeletedItemsDirectory directory) {
    this.location = location;
    this.versionLocation = versionLocation;
    this.directory = directory;
  }

  NdLocation getVersionLocation() {
    return versionLocation;
  }

  NdRepositoryEntryAttribute[] getAttributes() throws NdRepositoryException {
    return NdRepositorySupport.getWorkspace((NdWorkspaceEntry) directory.getContainerDirectory()).getSystemVersionManager().getAttributes(versionLocation);
  }

  // ----------------------------------------------------------------------
  // NdRepositoryEntry / NdRepositoryItem implementation
  // ----------------------------------------------------------------------

  public String getName() throws NdRepositoryException {
    return location.getComponent(location.getComponentLength() - 1);
  }

  public Object getPhysicalDescription() {
    return null;
  }

  public NdRepositoryDirectory getContainerDirectory() {
    return directory;
  }

  public boolean exists() {
    return true;
  }

  /**
   * A new content object wraps the text the system repository holds for the deleted item.
   */
  public NdRepositoryItemContent getContent() throws NdRepositoryException {
    return new NdRepositoryItemContent(NdRepositorySupport.getWorkspace((NdWorkspaceEntry) directory.getContainerDirectory()).getSystemVersionManager().getContent(versionLocation));
  }

  public NdRepositoryItemContent getRawContent() throws NdRepositoryException {
    return getContent();
  }

  public void setContent(NdRepositoryItemContent content) throws NdRepositoryException {
    throw notAllowed("setContent");
  }

  public void setRawContent(NdRepositoryItemContent content) throws NdRepositoryException {
    throw notAllowed("setRawContent");
  }

  public Date getLastModified() throws NdRepositoryException {
    throw notAllowed("getLastModified");
  }

  public void setLastModified(Date lastModified) throws NdRepositoryException {
    throw notAllowed("setLastModified");
  }

  public boolean isReadable() throws NdRepositoryException {
    return true;
  }

  public boolean isWritable() throws NdRepositoryException {
    return false;
  }

  // ----------------------------------------------------------------------
  // NdWorkspaceEntry implementation
  // ----------------------------------------------------------------------

  public NdRepositoryEntry getPhysicalRepositoryEntry() {
    return null;
  }

  public NdLocation getLocation() throws NdRepositoryException {
    return location;
  }

  public boolean isVirtual() {
    return true;
  }

  public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException {
    return directory.getEntryLockInfos(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException {
    return directory.getHistories(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException {
    return directory.getLabels(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException {
    return directory.getStatusInfos(new NdWorkspaceEntry[] { this }, false, false)[0];
  }

  public boolean isItemOutdated() throws NdRepositoryException {
    return false;
  }

  public void restore() throws NdRepositoryException {
    directory.restore(new NdWorkspaceEntry[] { this });
  }

  public void update() throws NdRepositoryException {
    directory.update(new NdWorkspaceEntry[] { this }, false, false);
  }

  public boolean isDeleted() {
    return true;
  }

  public boolean isGloballyDeleted() {
    return true;
  }

  public boolean isMarkedForDeletion() {
    return false;
  }

  public boolean isMarkedForAddition() {
    return false;
  }

  public void reset() {
  }

  public boolean isProtected() {
    return false;
  }

  public void setProtected(boolean enable) throws NdRepositoryException {
    throw notAllowed("setProtected");
  }

  public void lock() throws NdRepositoryException {
    throw notAllowed("lock");
  }

  public void unlock() throws NdRepositoryException {
    throw notAllowed("unlock");
  }

  public void cancelCheckOut() throws NdRepositoryException {
    throw notAllowed("cancelCheckOut");
  }

  public void checkIn(String comment) throws NdRepositoryException {
    throw notAllowed("checkIn");
  }

  public void checkOut() throws NdRepositoryException {
    throw notAllowed("checkOut");
  }

  public void delete() throws NdRepositoryException {
    throw notAllowed("delete");
  }

  public void cancelDelete() throws NdRepositoryException {
    throw notAllowed("cancelDelete");
  }

  public void deleteLabel(String label) throws NdRepositoryException {
    throw notAllowed("deleteLabel");
  }

  public void setLabel(String label) throws NdRepositoryException {
    throw notAllowed("setLabel");
  }

  private NdRepositoryException notAllowed(String operation) throws NdRepositoryException {
    return new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", operation, getLocation()));
  }
}
