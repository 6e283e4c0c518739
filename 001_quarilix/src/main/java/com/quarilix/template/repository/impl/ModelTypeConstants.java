package com.quarilix.template.repository.impl;

/**
 * Names of the schema attributes stored on every repository entry of a project.
 */
public interface ModelTypeConstants
{
	/**
	 * The four attributes that place an entry in the schema: type, subType, contentType and target.
	 */
	String[] BASIC_KEYS = { "type", "subType", "contentType", "target" };
}
