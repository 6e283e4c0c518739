/*
 * Runs repository operations while holding one project's lock. modifyRule records the entry's
 * project in a ProjectRule. run reads that project back from the rule, acquires its lock, runs the
 * operation, and releases the lock even when the operation throws.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdSchedulingRule;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromOperationManager;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRunnable;
import com.quarilix.template.repository.NdRomException;

/**
 * A special implementation of {@link NdPromOperationManager} that only acquires
 * the locks of the specified project.
 */

class LockOperationManager implements NdPromOperationManager
{
  // Public
  // ------------------------------------------------------------------------
  public NdSchedulingRule modifyRule( NdPromEntry entry )
  {
    return new ProjectRule( entry.getProject() );
  }

  public void run( NdPromRunnable operation, NdSchedulingRule rule ) throws NdRomException
  {
    // The cast requires a rule made by this class's modifyRule; any other rule type fails here
    // with a ClassCastException before a lock is taken.
    NdPromProject project = ( (ProjectRule) rule ).project;

    project.acquireLock();

    try
    {
      operation.run();
    }
    finally
    {
      project.releaseLock();
    }
  }

  // Inner Classes
  // ------------------------------------------------------------------------
  private final static class ProjectRule implements NdSchedulingRule
  {
    public final NdPromProject project;

    ProjectRule( NdPromProject project )
    {
      this.project = project;
    }
  }
}
