package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * General runtime exception class for template runtime exceptions.
 */
public class NdTemplateRuntimeException extends NdWrappedRuntimeException {

	/**
	 * The cause comes first here, but the superclass receives the message first.
	 */
	public NdTemplateRuntimeException(Throwable pException, String pMessage){
		super(pMessage, pException);
	}

	public NdTemplateRuntimeException(Throwable pException){
		super(pException);
	}

	public NdTemplateRuntimeException(String pMessage){
		super(pMessage);
	}

	/**
	 * @return	Root cause exception...
	 */
	public Throwable getException(){
		// Delegates to the cause held by the superclass.
		return getSourceThrowable();
	}
}
