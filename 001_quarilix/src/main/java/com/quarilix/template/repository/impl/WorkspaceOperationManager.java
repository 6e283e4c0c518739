/*
 * Runs a repository operation inside the workspace layer's operation manager, holding the
 * project's lock while it runs. Every rule factory stores the target's project in an EntryRule.
 * run then derives a workspace rule from that entry's workspace entry and hands a runnable to the
 * workspace manager. Failures are wrapped to cross the workspace runnable's signature and
 * unwrapped again, so callers see NdRomException.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdSchedulingRule;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.base.NdWorkspaceRunnable;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRunnable;
import com.quarilix.template.repository.NdPromWorkspaceOperationManager;
import com.quarilix.template.repository.NdRomException;

/**
 * An {@link NdPromWorkspaceOperationManager} that also acquires the
 * <CODE>NdPromProject</CODE> lock before running an operation.
 *
 */
class WorkspaceOperationManager implements NdPromWorkspaceOperationManager
{
  // NdPromWorkspaceOperationManager Methods
  // ------------------------------------------------------------------------
  public boolean isSynchronizationSupported()
  {
    return false;
  }

  public NdSchedulingRule modifyRule( NdPromEntry entry )
  {
    return new EntryRule( entry.getProject() );
  }

  public NdSchedulingRule createRule( NdPromDirectory parent, String name )
  {
    // The rule depends only on the parent's project; the name of the entry to be created does not
    // change it.
    return new EntryRule( parent.getProject() );
  }

  public NdSchedulingRule deleteRule( NdPromEntry entry )
  {
    return new EntryRule( entry.getProject() );
  }

  public NdSchedulingRule deleteChildRule( NdPromDirectory directory )
  {
    return new EntryRule( directory.getProject() );
  }

  public void run( final NdPromRunnable operation, NdSchedulingRule rule )
    throws NdRomException
  {
    NdPromEntry entry = ( (EntryRule) rule ).entry;
    final NdPromProject promProject = entry.getProject();
    NdWorkspaceOperationManager manager = promProject.getRomConnectionContext().
      getWorkspaceOperationManager();
    NdWorkspaceEntry wrkEntry = entry.getWorkspaceEntry();

    // When the stored entry has no workspace entry, its parent directory's workspace entry is used
    // to build the workspace rule instead.
    if ( wrkEntry == null )
    {
      wrkEntry = entry.getParentDirectory().getWorkspaceEntry();
    }

    NdSchedulingRule wrkModifyRule = manager.modifyRule( wrkEntry );

    try
    {
      manager.run(
        new NdWorkspaceRunnable()
        {
          public void run() throws NdRepositoryException
          {
            try
            {
              // The lock is taken inside the workspace runnable, so it is held only while the
              // workspace manager runs this operation. The finally releases it even if the
              // operation throws.
              promProject.acquireLock();

              try
              {
                operation.run();
              }
              finally
              {
                promProject.releaseLock();
              }
            }
            catch( NdRomException e )
            {
              // NdWorkspaceRunnable.run may throw only NdRepositoryException, so ROM and runtime
              // failures are wrapped here and unwrapped below.
              throw new NdRepositoryException( e );
            }
            catch( RuntimeException romException )
            {
              throw new NdRepositoryException( romException );
            }
          }
        },
        wrkModifyRule );
    }
    catch( NdRepositoryException e )
    {
      Throwable throwable = e.getSourceThrowable();

      // Example: an NdRomException from the operation is the source throwable and is rethrown as
      // the same object. Any other failure, including one from the workspace manager itself, is
      // wrapped in a new NdRomException.
      if ( throwable instanceof NdRomException )
        throw (NdRomException) throwable;

      throw new NdRomException( e );
    }
    catch( RuntimeException runtimeException )
    {
      throw new NdRomException( runtimeException );
    }
  }

  // Inner classes
  // ------------------------------------------------------------------------
  private final static class EntryRule implements NdSchedulingRule
  {
    public final NdPromEntry entry;

    EntryRule( NdPromEntry entry )
    {
      this.entry = entry;
    }
  }
}
