/*
 * Contract for finding schema entries: list them all, or find the one that matches an element or
 * its attribute array. Failures surface as NdTemplateRepositoryException or a subclass of it.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryAttribute;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

public interface NdTemplateRepositorySchemaManager {
	public NdTemplateRepositorySchemaElement[] getSchemaElements();

	public NdTemplateRepositorySchemaElement lookupSchemaElement(NdTemplateRepositoryElement pzRepositoryElement)
			throws NdTemplateRepositoryException;

	public NdTemplateRepositorySchemaElement lookupSchemaElement(
			NdTemplateRepositoryAttribute[] pzRepositoryAttributes)
			throws NdTemplateRepositoryException;
}
