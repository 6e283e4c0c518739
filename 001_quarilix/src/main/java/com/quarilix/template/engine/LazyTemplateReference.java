package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * A TemplateReference tied to a template whose location is taken from the
 * template the first time it is needed.
 */
class LazyTemplateReference extends TemplateReference {
	/**
	 * The location is taken from this template on first use.
	 */
	private NdTemplate template;

	/**
	 * Constructs a TemplateReference tied to given template.
	 * 
	 * @param template
	 *            The template to which this reference is tied.
	 */
	LazyTemplateReference(NdTemplate template) {
		this.template = template;
	}

	/**
	 * Sets the location from the template's full location if no location has
	 * been set yet.
	 */
	private void ensureLocation() {
		// If the template has no full location yet, the location stays null and is tried again on
		// the next call.
		if (getLocation() == null) {
			setLocation(template.getFullLocation());
		}
	}

	// location operations:

	public NdLocation getInternalLocation() {
		ensureLocation();
		return super.getInternalLocation();
	}

	// look up operations

	public NdTemplate lookupTemplate(NdTemplateManager manager)
			throws NdInvalidTemplateException, NdTemplateException {
		ensureLocation();
		return super.lookupTemplate(manager);
	}

	public NdTemplate lookupTemplate(NdTemplate relTo)
			throws NdInvalidTemplateException, NdTemplateException {
		ensureLocation();
		return super.lookupTemplate(relTo);
	}

	public NdRepositoryItemReference determineTemplateReference(
			NdTemplate primaryTemplate, NdTemplate parent) {
		ensureLocation();
		return super.determineTemplateReference(primaryTemplate, parent);
	}

	// toString

	public String toString() {
		ensureLocation();
		return super.toString();
	}

	// equals & hashCode

	public boolean equals(Object o) {
		// The location is set first so that equality and hashing see it.
		ensureLocation();
		return super.equals(o);
	}

	public int hashCode() {
		ensureLocation();
		return super.hashCode();
	}

	public NdRepositoryItemReference getGlobalItemReference() {
		ensureLocation();
		// A location that is still null means the template has none, so no global reference can be
		// built.
		if (getLocation() == null)
			throw new NdTemplateRuntimeException(NdStrings.format1(
					"BadNullLocationReference", template.getDisplayLabel()));
		return super.getGlobalItemReference();
	}
}
