/*
 * Creates a named element under a given directory and passes it the repository manager.
 * NdDefaultTemplateRepositoryElementFactory implements it, and each instance of that class is
 * fixed to one type code.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

/**
 * Interface for the template repository element factory objects.
 */

public interface NdTemplateRepositoryElementFactory {

	NdTemplateRepositoryElement newElement(String name,
			NdTemplateRepositoryDirectory directory,
			NdTemplateRepositoryManager manager)
			throws NdTemplateRepositoryException;
}
