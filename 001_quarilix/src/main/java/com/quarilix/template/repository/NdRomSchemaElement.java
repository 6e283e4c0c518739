/*
 * Pairs a schema element's descriptive info with the factory that builds its items.
 */
package com.quarilix.template.repository;

public interface NdRomSchemaElement {

	NdRomSchemaElementInfo getSchemaElementInfo();

	NdPromItemFactory getItemFactory();
}
