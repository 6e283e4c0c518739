/*
 * Shared implementation of versioning operations for a repository entry wrapper: check-out,
 * cancel, check-in, update, fetching a version, promotion and restore. Each operation takes the
 * project lock, calls the repository layer, releases the lock in finally, and turns NdRomException
 * into NdRMAException. Subclasses supply logging, the target entry for version lookups, and the
 * promotion name and source. Update and restore end with refreshEntry, which resets the parent
 * directory's entries and may return a newly looked-up wrapper, so callers must use the returned
 * entry.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;

public abstract class RmaVersionedEntryBase
    implements NdRmaEntryVersioningOperations {
  private final NdRmaEntry entry;

  public RmaVersionedEntryBase(NdRmaEntry entry) {
    this.entry = entry;
  }

  protected final NdPromEntry getPromEntry() {
    return ( (RmaEntryBase) entry).getEntry();
  }

  protected final NdRmaEntry getEntry() {
    return entry;
  }

  /**
   * Defaults to the prom entry itself; check-out, cancel, check-in, restore and the parent lookup
   * all go through this method, so an override changes their target.
   */
  protected NdRomEntry getRomEntry() {
    return getPromEntry();
  }

  protected abstract void logOperation(String operation);

  /**
   * A failure to reach the parent directory is rethrown as NdRMAException.
   */
  protected NdRomDirectory getParentRomDirectory() throws NdRMAException {
    NdRomDirectory result;
    NdRomEntry entry = getRomEntry();

    try {
      result = entry.getParentDirectory();
    }
    catch (NdRomException e) {
      throw new NdRMAException(e);
    }
    return result;
  }

  /**
   * Requires the wrapped entry to be an RmaFileBase, since it is cast before anything else.
   */
  public NdRmaEntry update() throws NdRMAException {
    RmaFileBase rmaFile = (RmaFileBase) entry;
    logOperation("update()");

    NdRmaRepository repository = rmaFile.getProject().getRepository();

    // Update needs a private workspace; without one an NdAssertionException is thrown before any
    // lock is taken.
    if (!repository.isPrivateWorkspaceUsed()) {
      throw new NdAssertionException(NdStrings.formatOne(
          "MethodNotAllowedNoWorkspace", "update()"));
    }

    NdPromEntry result;
    NdRmaEntry refreshed;

    try {
      result = getPromEntry();
      NdRomEntry[] entryArr = {
          result};
      NdPromProject promProject = result.getProject();

      promProject.acquireLock();
      try {
        NdRomVersioningDirectory dir3 = (NdRomVersioningDirectory)
            getParentRomDirectory();
        // Updates only this one entry, through an explicit set on its parent, which must be a
        // versioning directory.
        dir3.update(new NdRomExplicitEntrySet(dir3, false, entryArr));
        // Items are also reverted after the update.
        if (result instanceof NdPromItem) {
          ( (NdPromItem) result).revert();
        }
      }
      finally {
        promProject.releaseLock();
      }

      // Project wrappers keep their current entry; any other file is rebound to the prom entry.
      if (! (rmaFile instanceof NdRmaProject)) {
        rmaFile.setEntry(result);
      }
    }
    catch (NdRomException e) {
      throw new NdRMAException(e);
    }
    finally {
      // Refresh runs even when the update failed, so the parent's entries are reset either way; if
      // refreshEntry itself throws, its exception replaces the original one.
      refreshed = refreshEntry();
    }
    return refreshed;
  }

  public void checkOut() throws NdRMAException {
    logOperation("checkOut()");
    try {
      NdPromEntry entry = getPromEntry();
      NdPromProject promProject = entry.getProject();

      promProject.acquireLock();
      try {
        RepositoryEntryUtil.checkOutEntry(getRomEntry());

      }
      finally {
        promProject.releaseLock();
      }
    }
    catch (NdRomException romEx) {
      throw new NdRMAException(romEx);
    }
  }

  public void cancelCheckOut() throws NdRMAException {
    logOperation("cancelCheckOut()");
    try {
      NdPromEntry entry = getPromEntry();
      NdPromProject promProject = entry.getProject();

      promProject.acquireLock();
      try {
        RepositoryEntryUtil.cancelCheckOutEntry(getRomEntry());
      }
      finally {
        promProject.releaseLock();
      }
    }
    catch (NdRomException romEx) {
      throw new NdRMAException(romEx);
    }
  }

  /**
   * Returns the same wrapper it was called on, with no refresh.
   */
  public NdRmaEntry checkIn(String message) throws NdRMAException {
    logOperation("checkIn()");
    NdRmaEntry result = getEntry();

    try {
      NdPromEntry entry = getPromEntry();
      NdPromProject promProject = entry.getProject();

      promProject.acquireLock();
      try {
        RepositoryEntryUtil.checkInEntry(getRomEntry(), message);
      }
      finally {
        promProject.releaseLock();
      }
    }
    catch (NdRomException romEx) {
      throw new NdRMAException(romEx);
    }

    return result;
  }

  /**
   * Builds a loading-context set for the target entry at the requested version, using the entry's
   * own location as the workspace. getVersion already holds the project lock when it calls this,
   * so the lock is taken twice.
   */
  protected NdRomVersioningEntrySet createEntrySet(String version) throws
      NdRMAException {
    RmaEntryBase entry = (RmaEntryBase) getTargetEntry();
    NdRomVersioningEntrySet result;
    NdPromProject promProject = entry.getPromProject();

    promProject.acquireLock();
    try {
      NdRomDirectory parent = getParentRomDirectory();
      NdRomEntry toLoad = entry.getEntry();
      NdRomEntry[] toLoadArr = {
          toLoad};
      NdLocation workspace = toLoad.getLocation();
      result = new NdRomVersioningLoadingContextEntrySet(parent,
          toLoadArr, workspace, version);
    }
    finally {
      promProject.releaseLock();
    }

    return result;
  }

  protected abstract NdRmaEntry getTargetEntry() throws NdRMAException;

  // Resets the parent's entries and looks this entry up again by its location.
  protected NdRmaEntry refreshEntry() throws NdRMAException {
    NdRmaEntry result = getEntry();
    NdRmaDirectory parent = result.getParentDirectory();

    if (parent != null) {
      parent.resetEntries();
      // Separate-storage files keep their current wrapper; others are replaced by a lookup by
      // location. With no parent, the entry is returned unchanged.
      if (! (result instanceof RmaSeparateStorageFile)) {
        result = result.getProject().lookupEntryByLocation(result.getLocation());
      }
    }

    return result;
  }

  public NdRmaEntry getVersion(String version) throws NdRMAException {
    logOperation("getVersion()");
    NdRomEntry returnVal;
    final NdPromProject project = getPromEntry().getProject();
    project.acquireLock();

    try {
      NdRomVersioningEntrySet versions = createEntrySet(version);
      NdRomVersioningDirectory parent = (NdRomVersioningDirectory)
          getParentRomDirectory();
      // Only the first returned entry is used, matching the single entry in the set.
      returnVal = parent.getEntriesByVersion(versions)[0];
    }
    catch (NdRomException e) {
      throw new NdRMAException(e);
    }
    finally {
      project.releaseLock();
    }

    // The found ROM entry is wrapped through the parent RepositoryDirectory's wrapEntry, outside
    // the lock.
    NdRmaEntry result = ( (RepositoryDirectory) getEntry().getParentDirectory()).
        wrapEntry((NdPromEntry) returnVal);
    if (result == null) {
      result = null;
    }
    return result;
  }

  protected abstract String getPromotedName();

  protected abstract NdRmaEntry getWorkspaceTarget();

  /**
   * A null promotion name means nothing is promoted and this entry is returned. Otherwise the
   * promoted wrapper is marked modified when it is editable.
   */
  public NdRmaEntry promote() throws NdRMAException {
    String promoName = getPromotedName();

    NdRmaEntry result;
    if (promoName == null) {
      result = getEntry();
    }
    else {
      result = promoteTo(promoName);
      if (result instanceof RmaEditableFileBase) {
        ( (RmaEditableFileBase) result).setModified(true);
      }
    }

    return result;
  }

  /**
   * Promotes the workspace target, which is not necessarily this entry, then rebinds that wrapper
   * to the promoted ROM entry and returns it.
   */
  protected NdRmaEntry promoteTo(String promoName) throws NdRMAException {
    NdRmaEntry sourceFile = getWorkspaceTarget();
    NdPromProject project = getPromEntry().getProject();

    project.acquireLock();
    try {
      NdRomEntry romResult = RepositoryEntryUtil.promoteEntry(
          ( (RmaFileBase) sourceFile).getEntry(), promoName);

      ( (RmaFileBase) sourceFile).setEntry( (NdPromEntry) romResult);
    }
    catch (NdRomException romEx) {
      throw new NdRMAException(romEx);
    }
    finally {
      project.releaseLock();
    }

    return sourceFile;
  }

  /**
   * Like update, refreshes in finally, so the parent's entries are reset even when the restore
   * fails.
   */
  public NdRmaEntry restore() throws NdRMAException {
    NdRmaEntry refreshed;
    try {
      NdPromEntry entry = getPromEntry();
      NdPromProject promProject = entry.getProject();

      promProject.acquireLock();

      try {
        RepositoryEntryUtil.restoreEntry(getRomEntry());
      }
      finally {
        promProject.releaseLock();
      }
    }
    catch (NdRomException romEx) {
      throw new NdRMAException(romEx);
    }
    finally {
      refreshed = refreshEntry();
    }
    return refreshed;
  }

}
