/*
 * Unchecked template exception that can wrap a cause; getException returns the wrapped throwable
 * through the base class's getSourceThrowable.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdTemplateRuntimeException extends NdWrappedRuntimeException {
	
	public NdTemplateRuntimeException() {
		super();
	}
	
	/**
	 * The base receives the arguments in message-then-cause order.
	 */
	public NdTemplateRuntimeException(Throwable cause, String message) {
		super(message, cause); 
	}
	public NdTemplateRuntimeException(Throwable cause) {
		super(cause);
	}
	
	public NdTemplateRuntimeException(String message) {
		super(message);
	}

	public Throwable getException() {
		return getSourceThrowable();
	}
}
