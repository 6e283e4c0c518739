/*
 * A saveable region entity that groups repository directories under a description. resolveSrlName
 * maps a simple name together with an int partOfSpeech to an element, and like getDirectories it
 * can throw NdTemplateRepositoryException.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

/**
 * Interface for a template region.
 */

public interface NdTemplateRepositoryRegion
	extends
		NdTemplateRepositoryEntity {

	NdTemplateRepositoryDirectory[] getDirectories()
			throws NdTemplateRepositoryException;

	void setDirectories(NdTemplateRepositoryDirectory directories[]);

	String getDescription();

	void setDescription(String description);

	NdTemplateRepositoryElement resolveSrlName(String simpleName,
			int partOfSpeech) throws NdTemplateRepositoryException;
}
