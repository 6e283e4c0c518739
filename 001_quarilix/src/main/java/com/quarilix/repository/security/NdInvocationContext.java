/*
 * Implementations hold a per-thread set of objects through add, remove and getObjects. They run
 * NdInvoke units either privileged or as a given subject, and report which mode is active through
 * isPrivileged and isDoAs.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Invocation-specific security context: the objects registered for the current thread, and the
 * privileged and subject-based ("do as") execution of units of work.
 */
public interface NdInvocationContext {
	public void add(Object obj);
	public void remove(Object obj);
	public Object[] getObjects();

	/**
	 * Runs the unit of work as the given subject.
	 */
	public Object doAs(NdInvoke inv, Object subject) throws NdRepositoryException;

	public boolean isPrivileged();
	public Object runPrivileged(NdInvoke inv) throws NdRepositoryException;

	/**
	 * Reports whether a doAs execution is in progress, which runDoAs relies on.
	 */
	public boolean isDoAs();
	public Object runDoAs(NdInvoke inv) throws NdRepositoryException;
}
