/*
 * Unchecked exception for query failures; each of the three constructors passes its message, its
 * cause or both straight to NdRomRuntimeException.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.NdRomRuntimeException;

public class NdRomQueryRuntimeException extends NdRomRuntimeException {

	public NdRomQueryRuntimeException(String pMessage, Throwable CAUSE) {
		super(pMessage, CAUSE);
	}

	public NdRomQueryRuntimeException(Throwable CAUSE) {
		super(CAUSE);
	}

	public NdRomQueryRuntimeException(String pMessage) {
		super(pMessage);
	}

}
