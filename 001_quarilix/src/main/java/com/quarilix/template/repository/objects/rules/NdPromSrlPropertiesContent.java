/*
 * Joins the property-container contract with general entity content into one type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromSrlPropertiesContent
	extends 	
		NdPromSrlPropertiesContainerContent,
		NdPromEntityContent {

}
