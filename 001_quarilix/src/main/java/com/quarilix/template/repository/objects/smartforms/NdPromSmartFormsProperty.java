/*
 * Contract for a named, typed value that can be set and disposed of; ruleset variables and
 * parameters extend it.
 */
package com.quarilix.template.repository.objects.smartforms;

/**
 * Variable and Parameter utility for rulesets
 */
public interface NdPromSmartFormsProperty
{
	String getDataType();

	void setDataType(String schemaDataType);
	
	String getName();

	void setName(String name);

	Object getValue();

	void setValue(Object value);

	void dispose();
}
