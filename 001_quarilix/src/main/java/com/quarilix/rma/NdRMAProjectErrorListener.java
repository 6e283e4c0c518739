/*
 * Collects errors that a template project reports to it and keeps them until clearErrors is
 * called; hasErrors and getErrors read the list. A resolved-entity error is dropped only when
 * every nested exception is a resolve exception whose own nested exceptions are all unsatisfied
 * references.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTemplateUnsatisfiedReferenceException;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;

import java.util.Vector;

/**
 * Error listener for a template project. Accumulates received errors, ignoring
 * those that indicate unsatisfied references when resolving entries from instances.
 */
public class NdRMAProjectErrorListener implements NdPromProjectErrorListener {
	
	private Vector errors = new Vector();
	public void projectErrorOcurred(NdPromProjectErrorEvent event) {
		NdRomException error = event.getError();
		// A resolved-entity error with an empty nested list also counts as all unsatisfied and is
		// dropped.
		if (error instanceof NdPromResolvedEntityException) {
			if (allResolveErrorsUnsatisfied((NdPromResolvedEntityException) error)) {
				return;
			}
		}
		errors.addElement(error);
	}
	
	private boolean allResolveErrorsUnsatisfied(NdPromResolvedEntityException e) {
		Exception[] exceptions = e.getExceptions();
		for (int i = 0; i < exceptions.length; i++) {
			// One nested exception of another type is enough to keep the whole error.
			if (!(exceptions[i] instanceof NdTemplateResolveException)) {
				return false;
			}
			
			if (!allReferencesUnsatisfied((NdTemplateResolveException) exceptions[i])) {
				return false;
			}
		}
		return true;
	}
	
	private boolean allReferencesUnsatisfied(NdTemplateResolveException e) {
		Exception[] exceptions = e.getExceptions();
		for (int i = 0; i < exceptions.length; i++) {
			// Example: nested [unsatisfied, unsatisfied] gives true; [unsatisfied, other] gives
			// false.
			if (!(exceptions[i] instanceof NdTemplateUnsatisfiedReferenceException)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean hasErrors() {
		return errors.size() > 0;
	}
	
	/**
	 * Each call builds a new array in the order the errors arrived.
	 */
	public NdRomException[] getErrors() {
		NdRomException[] returnValue = new NdRomException[errors.size()];
		errors.copyInto(returnValue);
		return returnValue;
	}
	
	public void clearErrors() {
		errors.removeAllElements();
	}

}
