/*
 * Versioning operations for a directory entry. Check-in and update act on the whole workspace
 * directory, while check-out, cancel, promote and restore throw UnsupportedOperationException.
 * Each repository call holds the project lock, which is released in a finally block. After a
 * successful check-in, the owning project's workspace is refreshed and its cached versioning
 * information is cleared.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;

public class RmaDirectoryEntry
    extends RmaVersionedEntryBase {
  public RmaDirectoryEntry(NdRmaDirectory entry) {
    super(entry);
  }

  /**
   * Uses the prom entry's underlying ROM entry instead of the prom entry itself, which the base
   * class returns; its workspace entry is cast to a workspace directory below.
   */
  protected NdRomEntry getRomEntry() {
    return getPromEntry().getRomEntry();
  }

  protected final NdRmaDirectory getDirectory() {
    return (NdRmaDirectory) getEntry();
  }

  /**
   * Does nothing, so the logOperation calls in this class have no effect.
   */
  protected void logOperation(String operation) {
  }

  protected NdRmaEntry getTargetEntry() throws NdRMAException {
    return getEntry();
  }

  public void checkOut() throws NdRMAException {
    throw new UnsupportedOperationException();
  }

  public void cancelCheckOut() throws NdRMAException {
    throw new UnsupportedOperationException();
  }

  public NdRmaEntry checkIn(String message) throws NdRMAException {
    logOperation("checkIn()");
    NdRmaEntry result = getEntry();

    try {
      NdPromProject project = getPromEntry().getProject();
      project.acquireLock();
      try {
        ( (NdWorkspaceDirectory) getRomEntry().getWorkspaceEntry()).checkIn(message, true);
      }
      finally {
        project.releaseLock();
      }
    }
    catch (NdRepositoryException thr) {
      // A version-name conflict becomes a localized message naming the entry's display name; any
      // other repository failure is wrapped unchanged.
      if (thr instanceof NdRepositoryVersionNameConflictException) {
        NdRepositoryVersionNameConflictException previousVersionException = (
            NdRepositoryVersionNameConflictException) thr;
        String msg = NdStrings.formatOne(
            "ProjectIsAlreadyInRepository",
            getEntry().getDisplayName());
        throw new NdRMAException(msg);
      }
      else {
        throw new NdRMAException(thr);
      }
    }

    // Reached only after the check-in succeeded; the project and its repository are cast to the
    // embedded implementations.
    NdRmaProject project = getDirectory().getProject();
    if (project != null) {
      ((EmbeddedRmaRepositoryImpl)project.getRepository()).refreshWorkspace();

      EmbeddedRmaProjectImpl embeddedProject = (EmbeddedRmaProjectImpl)project;
      embeddedProject.clearCachedVersioningInfo();
    }

    return result;
  }

  /**
   * Updates the whole workspace directory under the project lock and returns this same entry
   * object, without the refresh the base class performs.
   */
  public NdRmaEntry update() throws NdRMAException {
    logOperation("checkIn()");

    try {
      NdPromProject project = getPromEntry().getProject();
      project.acquireLock();
      try {
        ( (NdWorkspaceDirectory) getRomEntry().getWorkspaceEntry()).update();
      }
      finally {
        project.releaseLock();
      }
    }
    catch (NdRepositoryException thr) {
      throw new NdRMAException(thr);
    }

    return getEntry();
  }

  /**
   * Both this and getPromotedName return null; promote is overridden here to throw, so neither is
   * reached through it.
   */
  protected NdRmaEntry getWorkspaceTarget() {
    return null;
  }

  protected String getPromotedName() {
    return null;
  }

  public NdRmaEntry promote() throws NdRMAException {
    throw new UnsupportedOperationException();
  }

  public NdRmaEntry restore() throws NdRMAException {
    throw new UnsupportedOperationException();
  }
}
