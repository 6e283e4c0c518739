/*
 * Presents a project whose behaviour comes almost entirely from the project returned by
 * getProject(). Locking, directory and entry lookup, managers, error listeners and the check-in,
 * check-out and restore checks are all forwarded there. Its own lifecycle methods do nothing,
 * while isDisposed reports the forwarded-to project's state. Storage content is loaded once, at
 * construction.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;

class PromProjectFacade extends AbstractPromProject
{
  // Constructors
  // ------------------------------------------------------------------------
    public PromProjectFacade( NdRomProject romProject, NdPromProject parentProject )
      throws NdRomException
  {
    super( romProject, parentProject );
    // Runs only after the superclass constructor has finished; a failure here propagates as
    // NdRomException and no facade is created.
    loadStorageContent();
  }

  // NdPromProject methods
  // ------------------------------------------------------------------------
  public void acquireLock()
  {
    // Locking the facade makes the same call as locking the forwarded-to project directly, so code
    // that locks either one contends for a single lock.
    getProject().acquireLock();
  }

  public void releaseLock()
  {
    getProject().releaseLock();
  }

  public boolean tryLock( long timeout )
  {
    // Returns whatever the forwarded-to project's tryLock returns for the same timeout; the facade
    // adds no waiting of its own.
    return getProject().tryLock( timeout );
  }

  public NdPromDirectory[] getAllDirectories() throws NdRomException
  {
    return getProject().getAllDirectories();
  }

  public NdPromDirectory[] getAllNonSystemDirectories()
    throws NdRomException
  {
    return getProject().getAllNonSystemDirectories();
  }

  public NdPromEntry lookupEntry( NdLocation location )
    throws NdRomException
  {
    return getProject().lookupEntry( location );
  }

  public NdPromEntry lookupEntryByAbsoluteLocation( NdLocation location )
    throws NdRomException
  {
    return getProject().lookupEntryByAbsoluteLocation( location );
  }

  public NdPromProject getSystemProject() throws NdRomException
  {
    return getProject().getSystemProject();
  }

  public NdTemplateManager getTemplateManager()
  {
    return getProject().getTemplateManager();
  }

  public NdPromProjectReleaseManager getReleaseManager()
  {
    return getProject().getReleaseManager();
  }

  public NdRomConnectionContext getRomConnectionContext()
  {
    return getProject().getRomConnectionContext();
  }

  public NdPromEventManager getEventManager()
  {
    return getProject().getEventManager();
  }

  public NdRomManagementPropertiesManager getManagementPropertiesManager()
  {
    return getProject().getManagementPropertiesManager();
  }

  public void addProjectErrorListener(
    NdPromProjectErrorListener listener )
  {
    // Registration is held by the forwarded-to project rather than by the facade, so removing the
    // listener through that project has the same effect as removing it here.
    getProject().addProjectErrorListener( listener );
  }

  public void removeProjectErrorListener(
    NdPromProjectErrorListener listener )
  {
    getProject().removeProjectErrorListener( listener );
  }

  public void sendProjectErrorEvent( NdPromProjectErrorEvent errorEvent )
  {
    getProject().sendProjectErrorEvent( errorEvent );
  }

  /**
   * Does nothing, so replacing the facade does not prepare the forwarded-to project for
   * replacement.
   */
  public void prepareToReplace()
  {
    // Empty
  }

  /**
   * Does nothing, so the forwarded-to project stays usable after the facade is disposed, and
   * isDisposed keeps returning that project's state.
   */
  public void dispose()
  {
    // Empty
  }

  public boolean isDisposed()
  {
    return getProject().isDisposed();
  }

  public NdPromItemFilter getItemFilter() throws NdRomException
  {
    // A facade provides no item filter; callers receive null and must handle it.
    return null;
  }

  public void checkCancelCheckOut( NdPromEntry[] entries )
    throws NdRomException
  {
    // Only forwards the call; any NdRomException from the forwarded-to project reaches the caller
    // unchanged.
    getProject().checkCancelCheckOut( entries );
  }

  public void checkCheckIn( NdPromEntry[] entries )
    throws NdRomException
  {
    getProject().checkCheckIn( entries );
  }

  public void checkRestore( NdPromEntry[] entries )
    throws NdRomException
  {
    getProject().checkRestore( entries );
  }
}
