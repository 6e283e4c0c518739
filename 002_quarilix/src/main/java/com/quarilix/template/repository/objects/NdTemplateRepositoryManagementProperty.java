/*
 * One name/value setting on an SRL entity, tied to a property type object. Reading or changing the
 * type may throw NdTemplateRepositoryException, while the name and value accessors declare no
 * exceptions.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

import java.io.Serializable;

/**
 * Interface for a SRL management property.
 */

public interface NdTemplateRepositoryManagementProperty
	extends
		Serializable {

	String getName();

	NdTemplateRepositoryManagementPropertyType getType()
			throws NdTemplateRepositoryException;

	String getValue();

	void setName(String name);

	void setType(NdTemplateRepositoryManagementPropertyType type)
			throws NdTemplateRepositoryException;

	void setValue(String value);
}
