/*
 * Bundles several exceptions under one message as a single NdRomException, so several failures
 * travel as one. The array is copied on the way in and on the way out, so later changes to a
 * caller's array leave the held list alone.
 */
package com.quarilix.template.repository;

import com.quarilix.util.NdCompoundException;

public class NdPromCompoundException extends NdRomException implements NdCompoundException {

	private String message;
	private Exception [] exceptions;
	
	public NdPromCompoundException(String message, Exception [] exceptions) {
		this.message = message;
		this.exceptions = new Exception [exceptions.length];
		System.arraycopy(exceptions, 0, this.exceptions, 0, exceptions.length);
	}

	public Exception [] getExceptions() {
		Exception [] exceptionWrappers = new Exception [exceptions.length];
		System.arraycopy(exceptions, 0, exceptionWrappers, 0, exceptions.length);
		return exceptionWrappers;
	}
	
	public String getMessage() {
		return message;
	}

	public String getFullMessage() {
		// With two held exceptions, the result is the message, a newline, the localized details
		// heading, and then each held exception's message on its own line.
		StringBuffer buffer = new StringBuffer(getMessage());
		buffer.append('\n');
		buffer.append(NdStrings.getString("Details")); //$NON-NLS-1$
		
		for (int i = 0; i < exceptions.length; ++i) {
			buffer.append('\n');
			buffer.append(exceptions[i].getMessage());
		}
		
		return buffer.toString();
	}
}
