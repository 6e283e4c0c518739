/*
 * Thrown by the schema manager when a name is invalid or no entry matches; it only adds
 * constructors passing a message and cause to the repository exception it extends, so handlers of
 * that type also catch it.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

public class NdTemplateRepositorySchemaElementException
		extends NdTemplateRepositoryException {
	public NdTemplateRepositorySchemaElementException(Throwable pxRootThrowable) {
		super(pxRootThrowable);
	}

	public NdTemplateRepositorySchemaElementException(String pzMessage) {
		super(pzMessage);
	}

	public NdTemplateRepositorySchemaElementException(String pzMessage,
													  Throwable
															  pxRootThrowable) {
		super(pzMessage, pxRootThrowable);
	}
}
