/*
 * A repository element that holds other elements. Callers list, add or remove children and resolve
 * an NdTemplateRepositoryPath to an element, and every one of these operations may fail with
 * NdTemplateRepositoryException. Because it extends the element type, directories can nest.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

/**
 * Interface for a repository directory.
 */

public interface NdTemplateRepositoryDirectory
	extends
		NdTemplateRepositoryElement {

	NdTemplateRepositoryElement[] getElements()
			throws NdTemplateRepositoryException;

	void addElement(NdTemplateRepositoryElement element)
			throws NdTemplateRepositoryException;

	void removeElement(NdTemplateRepositoryElement element)
			throws NdTemplateRepositoryException;

	NdTemplateRepositoryElement lookupElement(NdTemplateRepositoryPath path)
			throws NdTemplateRepositoryException;
}
