package com.quarilix.template.repository.config;

import java.io.Serializable;

/**
 * This is the root config object for persistent nd object manager settings.
 * This class encapsulates all potential options and settings that can be serialized to 
 * and loaded from persistent storage, such as XML.
 * 
 */
public abstract class NdTemplateRepositoryConfig implements Serializable
{
	/**
	 * Null until set.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getAllowUnusedValues() {
		return allowUnusedValues;
	}

	/**
	 * The loader looks this property up under the literal name AllowUnusedValues. Keep it in step
	 * with ALLOW_UNUSED_VALUES_PROPERTY_NAME.
	 */
	public void setAllowUnusedValues(boolean allowUnused) {
		allowUnusedValues = allowUnused;
	}

	/**
	 * Fields are saved by standard Java serialization. Non-transient fields added by subclasses
	 * must also be serializable.
	 */
	private String name;

	private boolean allowUnusedValues = true; /* Attribute used to specify whether or not we allow unused attributes when loading from XML */

    /* This is the name of the configuration property for the AllowUnusedValues flag. */
	public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
}
