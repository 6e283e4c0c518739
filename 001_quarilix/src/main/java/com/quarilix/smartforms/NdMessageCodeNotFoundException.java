package com.quarilix.smartforms;

import com.quarilix.util.NdNonJavaException;

/**
 * Thrown when you setMessage or getMessage based on a particular
 * code using one of the get or set messages. It indicates that the
 * message code is not recognized by the internationalization section.
 */

public class NdMessageCodeNotFoundException extends NdSmartFormsI18NException
{

	/**
	 * Subclass of NdSmartFormsI18NException, so handlers for the broader i18n exception also
	 * receive unknown message codes. Each constructor only forwards to its superclass counterpart.
	 */
	public NdMessageCodeNotFoundException()
	{
		super();
	}

	public NdMessageCodeNotFoundException(Throwable cause)
	{
		super(cause);
	}

	public NdMessageCodeNotFoundException(String message)
	{
		super(message);
	}

	public NdMessageCodeNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NdMessageCodeNotFoundException(NdNonJavaException njex)
	{
		super(njex);
	}

	public NdMessageCodeNotFoundException(String message, NdNonJavaException njex)
	{
		super(message, njex);
	}
}
