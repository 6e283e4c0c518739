package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.system.NdMutex;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

/**
 * A reference resolver that indexes workspace directories on a background thread.
 */
class TemplateIndexer extends WorkspaceReferenceResolver implements Runnable {

  /**
   * Held by the indexing thread while it runs.
   */
  private NdMutex mutex = new NdMutex();
  
  /**
   * The index thread, reset to null when it is completed
   */
  private Thread indexThread;
  
  /**
   * An exception to signal early termination of the indexing process
   */
  private NdRepositoryException interruptException = new NdRepositoryException();
  
  /**
   * The list of locations needing indexing
   */
  private final Vector pendingLocations = new Vector();
  
  /**
   * Creates the Indexer with a reference factory.
   * <p>@param f Nd6xReferenceFactory</p>
   */
  TemplateIndexer(Nd6xReferenceFactory f) {
    super(f);
  }

  /**
   * Queues the given directories for indexing and starts the indexer thread
   * if it is not already running.
   * <p>
   * @param dirLocations An array of Location objects, containing all the directories to index.
   * @throws NdRepositoryException 
   */
  public void indexDirectories(NdLocation[] dirLocations)
    throws NdRepositoryException {
    
    // Queueing and the thread check share the lock the indexer thread holds when it finds the
    // queue empty and exits. A location added here is therefore either taken by the running thread
    // or a new thread is started.
    synchronized(pendingLocations) {
      // Reset all our indexing error flags
      resetIndexingErrors();
      
      // Queue the locations for the indexer thread

      for(int i = 0; i < dirLocations.length; i++)
        pendingLocations.addElement(dirLocations[i]);
      
      if(indexThread == null) {
        indexThread = new Thread(this);
        indexThread.start();
      }
    }
  }
 
  /**
   * Overridden to handle all interrupts by terminating indexing immediately.
   * <p>
   * @param lockable NdWorkspaceDirectory
   * @param containerLocation Location of the directory
   * @param refValues NdHashMap
   * @param isContainerLocked boolean
   * @throws NdRepositoryException 
   */
  void indexDirectory(NdWorkspaceDirectory lockable, NdLocation containerLocation, NdHashMap refValues, boolean isContainerLocked)
    throws NdRepositoryException {
    
    // Thread.interrupted clears the interrupt flag. The shared exception instance lets run() tell
    // this signal apart by identity.
    if(Thread.interrupted())
      throw interruptException;

    super.indexDirectory(lockable, containerLocation, refValues, isContainerLocked);
  }

  /**
   * Overridden to use a new repository created from the given workspace's
   * configuration, with its own connection.
   * <p>@param workspace NdWorkspace</p>
   */
  public void setWorkspace(NdWorkspace workspace) throws NdRepositoryException {
    // The parameter is replaced by a new repository built from the workspace's configuration.
    // Indexing therefore runs on its own connection, not the caller's.
    workspace = (NdWorkspace)NdRepositoryFactory.newRepository(workspace.getRepositoryConfig());
    workspace.openConnection(0);
    
    super.setWorkspace(workspace);
  }
  
  /**
   * Overridden to interrupt any running process
   */
  public void dropWorkspace() {
    synchronized(pendingLocations) {
      // If we're already indexing, then interrupt the process thread

      if(indexThread != null)
        indexThread.interrupt();
    }

    // Wait until the indexer thread has released the mutex.

    try {
      // Blocks until the indexer thread releases the mutex, so the workspace is not dropped while
      // a run holds it.
      mutex.acquire();
      super.dropWorkspace();
      mutex.release();
    }
    catch(InterruptedException e) {
      throw new NdTemplateRuntimeException(e);
    }
  }

  /**
   * Overridden to retry the resolution until it succeeds or no indexing is in progress.
   * <p>@param ref NdRepositoryItemReference</p>
   * <p>@return Location</p>
   */
  public NdLocation resolveReference(NdRepositoryItemReference ref) {
    return resolveWithRetry(ref, false);
  }
  
  /**
   * Synchronized version of resolveReference for locally deleted references.
   */
  public synchronized NdLocation resolveLocallyDeletedReference(NdRepositoryItemReference ref) {
    return resolveWithRetry(ref, true);
  }

  /**
   * The first attempt runs without the mutex. If it finds nothing, the method waits a bounded time
   * for the mutex. Once the mutex is held, the second result is returned even if it is null. If
   * the mutex is not acquired, the loop tries again. So null is only returned from a resolution
   * made while the mutex was held.
   */
  private NdLocation resolveWithRetry(NdRepositoryItemReference ref, boolean isLocallyDeleted) {
    // Resolve without the mutex first; if that fails, retry once the
    // mutex can be acquired, i.e. when no indexing is in progress.

    NdLocation nextLocation = null;

    boolean isLocked = false;
    while(!isLocked) {
      nextLocation = isLocallyDeleted ? super.resolveLocallyDeletedReference(ref)
                                      : super.resolveReference(ref);

      if(nextLocation != null)
        break;  // All is good

      try {
        isLocked = mutex.attempt(500);
        if(isLocked) {
          nextLocation = isLocallyDeleted ? super.resolveLocallyDeletedReference(ref)
                                          : super.resolveReference(ref);

          mutex.release();
        }
      }
      catch(InterruptedException e) {
        throw new NdTemplateRuntimeException(e);
      }
    }
    
    return nextLocation;
  }

  
  /**
   * Runs the thread until it has exhausted its pending locations. At this point,
   * the thread ends.
   */
  public void run() {

    try {
      // The mutex is held for the whole run and released only through releaseAndReset.
      mutex.acquire();
      
      do {
        NdLocation location = null;

        // Take the next pending location

        synchronized(pendingLocations) {
          // If we have no more locations to update, then reset the pending locations and terminate

          if(pendingLocations.size() == 0) {
            // Clearing the thread and releasing the mutex under the queue lock makes
            // indexDirectories start a new thread for anything queued afterwards.
            releaseAndReset();
            return;
          }

          location = (NdLocation)pendingLocations.elementAt(0);
          pendingLocations.removeElementAt(0);
        }

        // Lookup the directory specified by the location

        NdWorkspaceDirectory entry = (NdWorkspaceDirectory)NdRepositorySupport.lookupWorkspaceEntry(getWorkspace(), location);

        // The directory may no longer exist
        
        if(entry != null) {
          try {
            // The last argument is true exactly when the entry has no container directory.
            indexDirectory(entry, location, null, entry.getContainerDirectory() == null);
          }
          catch(NdRepositoryException e) {
            // Errors while indexing a single directory are ignored, except the interrupt signal
            if(e == interruptException)
              throw e;
          }
        }
      } while(true);
    }
    catch(InterruptedException e) {

      // Interrupted while waiting for the mutex

      synchronized(pendingLocations) {
        // The mutex was never acquired on this path, so only the queue is reset and nothing is
        // released.
        resetQueue();
      }
    }
    catch(NdRepositoryException e) {
      // Releases the mutex and drops the remaining queue before deciding whether to rethrow.
      releaseAndReset();
            
      // The interrupt signal is expected
            
      if(e != interruptException)
        throw new NdTemplateRuntimeException(e);
    }
  }

  private void releaseAndReset() {
    synchronized(pendingLocations) {    
      resetQueue();

      // Signal that we are ready
      
      mutex.release();
    }
  }
  
  private void resetQueue() {
    // Forget the indexer thread and clear the pending locations

    indexThread = null;
    // Any locations still queued are discarded.
    pendingLocations.setSize(0);
  }
}
