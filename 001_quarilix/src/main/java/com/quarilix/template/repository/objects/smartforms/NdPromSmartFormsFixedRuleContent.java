/*
 * Content side of a fixed rule: combines the entity, named, management-property, cloneable and
 * smart-forms content contracts, and adds getting and setting the rule's model content.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

public interface NdPromSmartFormsFixedRuleContent extends
		NdPromEntityContent, NdPromNamedContent,
		NdPromEntityManagementPropertiesHolder, Cloneable,
		NdPromSmartFormsEntityContent {

	NdPromSmartFormsModelContent getRuleModelContent();

	void setRuleModelContent(NdPromSmartFormsModelContent ruleModelContent);

	Object clone();

}
