package com.quarilix.template.repository.query;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

/**
 * Thsi is a query exception thrown by implementations of TempaltegRepository 
 * Query  when problems occur.
 * This is a checked exception also.
 */

public class NdTemplateRepositoryQueryException
             extends NdTemplateRepositoryException {

	/**
	 * Contructs a query exception with no specified
	 * detail message.
	 */
	public NdTemplateRepositoryQueryException() {
	}

	/**
	 * Constructs a query exception with the specified root cause.
	 *
	 */
	public NdTemplateRepositoryQueryException(Throwable cause) {
		// Used by getChild to wrap an ArrayIndexOutOfBoundsException for an index past the end.
		super(cause);
	}

	/**
	 * Constructs a query exception with the specified detail message.
	 *
	 */
	public NdTemplateRepositoryQueryException(String message) {
		// Used with localized text, for example NdStrings.get("NullChildrenArray") in getChild.
		super(message);
	}

	/**
	 * Constructs a query exception with the specified detail message
	 * root cause.
	 *
	 */
	public NdTemplateRepositoryQueryException(String message,Throwable cause) {
		super(message,cause);
	}
}
