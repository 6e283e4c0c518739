package com.quarilix.template.repository.impl;

/**
 * Converts attribute values that contain a GUID.
 */
public interface NdGUIDConvertor {

	/** Returns the converted value of an attribute whose value holds a GUID */
	public String convertAttributeValue(String attributeName, String guid);
}
