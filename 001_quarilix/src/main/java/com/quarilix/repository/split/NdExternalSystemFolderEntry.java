package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEntryIsDetachedException;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.base.internal.WorkspaceEntryOperations;
import com.quarilix.repository.naming.NdLocation;

/**
 * The external system folder workspace entry base class.
 * <p>This class delegates to another @link NdWorkspaceEntry, which may be either an actual physical @link NdWorkspaceEntry or a virtual one.</p>
 */
public class NdExternalSystemFolderEntry implements NdInternalWorkspaceEntry {

  /**
   * Null until setDelegate runs. Every forwarding method dereferences it, so a subclass
   * constructor must set it before calling addSelfToParent or any accessor.
   */
  private NdWorkspaceEntry delegate; // class is a delegation wrapper

  /**
   * Set new delegate for this folder entry (e.g. physical entry instead of virtual one)
   */
  protected void setDelegate(NdWorkspaceEntry delegate) {
    // This does not register the entry with a parent again. From here on, every forwarded call and
    // the result of isESFEntry follow the new delegate.
    this.delegate = delegate;
  }

  /**
   * Adds this entry to its parent.
   */
  protected void addSelfToParent() {
    try {
      // The container comes from the delegate, so the delegate must be set first. The entry is
      // added only when the container is an ESF directory; any other container leaves it
      // unregistered without an error.
      if (getContainerDirectory() instanceof NdExternalSystemFolderDirectory) {
        NdExternalSystemFolderDirectory parent = (NdExternalSystemFolderDirectory) getContainerDirectory();
        parent.addRepositoryEntry(this);
      }
    }
    catch (Exception e) {
      // Any exception, checked or not, becomes unchecked here, so constructors that call this
      // method need no throws clause.
      throw new NdRepositoryRuntimeException(NdStrings.getString("CannotAddNewESFEntryToParent"), e);
    }
  }

  public boolean exists() {
    return getDelegate().exists();
  }

  /**
   * Return delegate for this entry. It might be an actual physical entry or just a virtual one.
   *
   * @return NdWorkspaceEntry that this entry is delegating to.
   */
  public NdWorkspaceEntry getDelegate() {
    return this.delegate;
  }

  /**
   * Get base entry (the delegate of this entry).
   *
   * @return NdWorkspaceEntry object this entry is delegating to.
   */
  public NdWorkspaceEntry getBaseEntry() {
    return getDelegate();
  }

  /**
   * Return true if this object delegates to a virtual entry.
   *
   * @return true when the delegate is an NdExternalSystemFolderVirtualEntry, false otherwise.
   */
  public boolean isESFEntry() {
    // The wrapper itself always reports isVirtual false. Only the delegate's type decides this, so
    // the answer changes when setDelegate swaps a virtual delegate for a physical one.
    return (getDelegate() instanceof NdExternalSystemFolderVirtualEntry);
  }


  public String getName() throws NdRepositoryException {
    return this.getDelegate().getName();
  }

  public Object getPhysicalDescription() {
    return this.getDelegate().getPhysicalDescription();
  }

  public NdRepositoryDirectory getContainerDirectory() {
    return this.getDelegate().getContainerDirectory();
  }

  public NdRepositoryEntry getPhysicalRepositoryEntry() {
    return this.getDelegate().getPhysicalRepositoryEntry();
  }

  public boolean isDeleted() {
    return this.getDelegate().isDeleted();
  }

  public void lock() throws NdRepositoryException {
    this.getDelegate().lock();
  }

  public void unlock() throws NdRepositoryException {
    this.getDelegate().unlock();
  }

  public NdLocation getLocation() throws NdRepositoryException {
    return this.getDelegate().getLocation();
  }

  public boolean isVirtual() {
    return false; // it really isn't virtual, but it might have
    // virtual delegation (see above isESFEntry)
  }

  public void cancelCheckOut() throws NdRepositoryException {
    this.getDelegate().cancelCheckOut();
  }

  public void checkIn(String checkInComment) throws NdRepositoryException {
    this.getDelegate().checkIn(checkInComment);
  }

  public void checkOut() throws NdRepositoryException {
    this.getDelegate().checkOut();
  }

  public void delete() throws NdRepositoryException {
    this.getDelegate().delete();
  }

  public void cancelDelete() throws NdRepositoryException {
    this.getDelegate().cancelDelete();
  }

  public void deleteLabel(String labelName) throws NdRepositoryException {
    this.getDelegate().deleteLabel(labelName);
  }

  public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException {
    return this.getDelegate().getEntryLockInfo();
  }

  public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException {
    return this.getDelegate().getHistory();
  }

  public boolean isItemOutdated() throws NdRepositoryException {
    return this.getDelegate().isItemOutdated();
  }

  public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException {
    return this.getDelegate().getStatusInfo();
  }

  public void setLabel(String labelName) throws NdRepositoryException {
    this.getDelegate().setLabel(labelName);
  }

  public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException {
    return this.getDelegate().getLabels();
  }

  public void update() throws NdRepositoryException {
    this.getDelegate().update();
  }

  public boolean isMarkedForDeletion() {
    return this.getDelegate().isMarkedForDeletion();
  }

  public boolean isMarkedForAddition() throws NdRepositoryException {
    return this.getDelegate().isMarkedForAddition();
  }

  public void restore() throws NdRepositoryException {
    this.getDelegate().restore();
  }

  public boolean isProtected() throws NdRepositoryException {
    return this.getDelegate().isProtected();
  }

  public void setProtected(boolean flag) throws NdRepositoryException {
    this.getDelegate().setProtected(flag);
  }

  public boolean isGloballyDeleted() {
    return this.getDelegate().isGloballyDeleted();
  }

  public void reset() {
    this.getDelegate().reset();
  }

  // The following internal workspace entry operations are not supported and do nothing.

  public NdInternalWorkspace getWorkspace() {
    // Unlike the public accessors, this is not forwarded to the delegate, so internal callers
    // always get null.
    return null;
  }

  /**
   * This never throws, so the wrapper always passes the detached check, whatever state the
   * delegate is in.
   */
  public void ensureNotDetached() throws NdWorkspaceEntryIsDetachedException {
  }

  public NdRepositoryVersionResultSet getOfflineStatusInfo() throws NdRepositoryException {
    return null;
  }

  public NdRepositoryEntryLockInfo getOfflineLockInfo() throws NdRepositoryException {
    return null;
  }

  public void setMarkedForAddition(boolean flag) {
  }

  public void setMarkedForDeletion(boolean flag) {
  }

  public void setCachedProtectedStatus(boolean protectedStatus) {
  }

  public void resetCachedProtectedStatus() {
  }

  /**
   * Ignored. getPhysicalRepositoryEntry reads from the delegate, so changing its result needs
   * setDelegate instead.
   */
  public void setPhysicalEntry(NdRepositoryEntry repositoryEntry) throws NdRepositoryException {
  }

  /**
   * Always null, so internal code that asks for a helper must handle the null itself.
   */
  public WorkspaceEntryOperations createWorkspaceEntryHelper() {
    return null;
  }
}
