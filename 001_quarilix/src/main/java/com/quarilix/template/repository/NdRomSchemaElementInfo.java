/*
 * Gives the four int codes that place an element in the schema.
 */
package com.quarilix.template.repository;

public interface NdRomSchemaElementInfo {

	int getTarget();

	int getType();

	int getSubType();

	int getContentType();
}
