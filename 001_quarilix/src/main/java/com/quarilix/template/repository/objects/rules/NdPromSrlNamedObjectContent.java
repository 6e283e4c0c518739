/*
 * Content-tree contract for a named object: field name constants plus getters and setters for the
 * initializer text and the class execution mode text, and a public clone.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

/**
 * A named object in the SRL content tree.
 * 
 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject
 * 
 */
public interface NdPromSrlNamedObjectContent
	extends NdPromSrlTypedEntityContent, NdPromSrlRulesetItemContent, NdPromGroupItemContent, NdPromSrlPropertiesContainerContent
{
	/**
	 * The type field shares the value "type" with
	 * NdPromSrlFunctionalContent.FIELD_SRL_GENERIC_TYPE, and the initial value field is stored
	 * under "initializer".
	 */
	public static final String FIELD_SRL_GENERIC_TYPE = "type";
	public static final String FIELD_SRL_INITIAL_VALUE = "initializer";

	public NdPromSrlInitializerTextContent getSrlInitializerContent();
	public void setSrlInitializerContent(NdPromSrlInitializerTextContent srlInitializerContent);
	public NdPromTextContent getClassExecutionModeContent();
	public void setClassExecutionModeContent(NdPromTextContent classExecutionModeContent);
	public Object clone();
}
