/*
 * Looks up schema elements and configuration by item type codes or by XML node name, and supplies
 * the shared attribute value converter.
 */
package com.quarilix.template.repository;

import com.quarilix.template.repository.impl.NdPromProviderConfig;
import com.quarilix.template.repository.objects.NdPromEntityConfig;

public interface NdRomSchemaManager {

	NdRomSchemaElement[]	getSchemaElements();

	NdRomSchemaElement		lookupSchemaElement(NdRomItem item);
	/**
	 * Matches the four codes that NdRomSchemaElementInfo reports for an element.
	 */
	NdRomSchemaElement		lookupSchemaElement (int type, int subType, int contentType, int target);

	NdRomSchemaAttributeValueConverter getSchemaAttributeValueConverter();

	NdPromProviderConfig lookupProviderConfig (int type);
	NdPromProviderConfig lookupProviderConfig(String xmlNodeName);
	NdPromEntityConfig lookupEntityConfig (int type, int subType);
	NdPromEntityConfig lookupEntityConfig(String xmlNodeName);
}
