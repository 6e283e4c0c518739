/*
 * Definition of a management property as a saveable entity: its name, family, value type, target
 * types, default value, description and access mode are all held as strings. The three getAllowed
 * methods return string arrays for value types, target types and access modes, matching the
 * setValueType, setTargetTypes and setAccessMode setters.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

/**
 * Interface a SRL management property type.
 */

public interface NdTemplateRepositoryManagementPropertyType
	extends
		Serializable,
		NdTemplateRepositoryEntity {

	String getName();

	String getFamily();

	String getValueType();

	String[] getTargetTypes();

	String getDefaultValue();

	String getDescription();

	String getAccessMode();

	void setName(String name);

	void setFamily(String family);

	void setValueType(String valueType);

	void setTargetTypes(String targetTypes[]);

	void setDefaultValue(String defaultValue);

	void setDescription(String description);

	void setAccessMode(String accessMode);

	String[] getAllowedValueTypes();

	String[] getAllowedTargetTypes();

	String[] getAllowedAccessMode();
}
