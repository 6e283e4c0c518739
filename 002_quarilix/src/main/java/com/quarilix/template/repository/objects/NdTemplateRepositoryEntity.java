package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

import java.io.Serializable;

/**
 * The base template interface. These are serializable objects that can be
 * saved.
 */

public interface NdTemplateRepositoryEntity
	extends
		Serializable,
		NdTemplateRepositoryElement {

	/**
	 * Being Serializable, implementations need fields that are serializable or transient.
	 */
	void save() throws NdTemplateRepositoryException;

	NdTemplateRepositoryManagementProperty[] getManagementProperties();

	void setManagementProperties(
			NdTemplateRepositoryManagementProperty properties[]);
}
