/*
 * Lock contract with a timed attempt, a blocking acquire, and a release.
 */
package com.quarilix.repository.base.internal;

public interface Lockable
{
  public boolean tryLock(long timeout);
  public void acquireLock();
  public void releaseLock();
}
