/*
 * Runs workspace modifications one at a time by holding a single WorkspaceCore lock around each
 * one. The constructor wraps the given WorkspaceCore in one scheduling rule, and modifyRule hands
 * that same rule out for every entry. run takes the lock from the rule, runs the runnable, and
 * then releases the lock. Callers must pass a rule from modifyRule, because run casts it to the
 * private rule class.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdSchedulingRule;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.base.NdWorkspaceRunnable;

/**
 * An NdWorkspaceOperationManager that simply serializes modification operations to only allow one modification op
 * at a time.
 */ 
class LockingWorkspaceOperationManager implements NdWorkspaceOperationManager
{
  private final WorkspaceCore operationLock;
  private final NdSchedulingRule schedulingRule;


  LockingWorkspaceOperationManager(WorkspaceCore operationLock)
  {
    this.operationLock = operationLock;
    this.schedulingRule = new LockSchedulingRule(operationLock);
  }
  
  /**
   * The rule carries the lock itself, so run can reach the lock from the rule alone.
   */
  private static class LockSchedulingRule implements NdSchedulingRule
  {
    public final WorkspaceCore lock;
    LockSchedulingRule(WorkspaceCore lock) { this.lock = lock; }
  }


  public NdSchedulingRule modifyRule(NdWorkspaceEntry entry)
  {
    // all modifications share the same rule
    return this.schedulingRule;
  }
  
  public void run(NdWorkspaceRunnable runnable, NdSchedulingRule rule) throws NdRepositoryException
  {
    try
    {
      // A rule of any other class fails this cast before the lock is taken, so no lock is left
      // held.
      LockSchedulingRule lockRule = (LockSchedulingRule)rule;
      lockRule.lock.acquireLock();
    }
    catch (InterruptedException e)
    {
      // If the wait for the lock is interrupted, the runnable never runs and the finally below is
      // never reached, so a lock that was not taken is not released.
      throw new NdRepositoryException(e);
    }
    try
    {
      runnable.run();
    }
    finally
    {
      // This release runs even when the runnable throws, so a failing modification cannot leave
      // the lock held.
      LockSchedulingRule lockRule = (LockSchedulingRule)rule;
      lockRule.lock.releaseLock();
    }
  }


}
