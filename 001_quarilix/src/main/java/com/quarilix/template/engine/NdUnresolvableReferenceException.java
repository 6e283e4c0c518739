/*
 * Keeps the repository item reference that could not be resolved, so callers can read it back
 * through getReference.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class NdUnresolvableReferenceException extends NdTemplateException {
	private NdRepositoryItemReference reference;

	public NdUnresolvableReferenceException(NdRepositoryItemReference reference, String message) {
		super(message);
		this.reference = reference;
	}

	NdUnresolvableReferenceException(NdRepositoryItemReference reference) {
		// With no message given, the default message is formatted from the reference itself.
		this(reference, NdStrings.format1("CouldNotResolveRepositoryItemReference", reference));
	}
	
	public NdRepositoryItemReference getReference() {
		return reference;
	}
}
