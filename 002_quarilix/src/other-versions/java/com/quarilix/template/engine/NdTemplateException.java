/*
 * Checked exception for the template engine, carrying an optional message and an optional cause
 * through NdWrappedException.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedException;

/**
 * General exception class for template exceptions.
 */
public class NdTemplateException extends NdWrappedException {

	/**
	 * The arguments are passed to the superclass in the opposite order, with the message first.
	 */
	public NdTemplateException(Throwable pException, String pMessage){
		super(pMessage, pException);
	}

	public NdTemplateException(Throwable pException){
		super(pException);
	}

	public NdTemplateException(String pMessage){
		super(pMessage);
	}

	public NdTemplateException(){
		super();
	}


	/**
	 * @return	Root cause exception...
	 */
	public Throwable getException(){
		return getSourceThrowable();
	}
}
