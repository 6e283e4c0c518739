package com.quarilix.template.repository.admin;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdCompoundException;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Vector;

/**
 * An exception thrown as a result of ROM admin operation
 */
public class NdRomAdminException extends Exception implements NdCompoundException {
	/**
	 * Holds wrapped exceptions in the order they were added. Vector methods are synchronized, so
	 * addException may be called from several threads.
	 */
	private Vector exceptionList = new Vector();

	/**
	 * Constructs object
	 */
	public NdRomAdminException() {
		super();
	}

	/**
	 * Constructs object
	 *
	 * @param sourceException An exception to wrap
	 */
	public NdRomAdminException(NdRomException sourceException) {
		super();
		exceptionList.addElement(sourceException);
	}

	/**
	 * Adds an exception to the list of exceptions wrapped by this object
	 *
	 * @param sourceException An exception to wrap
	 */
	public void addException(NdRomException sourceException) {
		exceptionList.addElement(sourceException);
	}

	/**
	 * Returns exceptions wrapped by this object
	 *
	 * @return An array of exceptions wrapped by this object
	 */
	public NdRomException[] getWrappedExceptions() {
		// Returns a fresh array copy, so changing it does not affect this exception. The array is
		// empty when the no-argument constructor was used.
		NdRomException[] exceptions = new NdRomException[exceptionList.size()];

		exceptionList.copyInto(exceptions);
		return exceptions;
	}

	/**
	 * Returns exceptions wrapped by this object
	 *
	 * @return An array of exceptions wrapped by this object
	 */
	public Exception[] getExceptions() {
		// Array covariance lets the NdRomException[] copy be returned as Exception[].
		return getWrappedExceptions();
	}

	/**
	 * Returns the full message of this and all wrapped exceptions
	 *
	 * @return The full message of this and all wrapped exceptions
	 */
	public String getFullMessage() {
		return NdWrappedExceptionSupport.getFullMessage(this);
	}
}
