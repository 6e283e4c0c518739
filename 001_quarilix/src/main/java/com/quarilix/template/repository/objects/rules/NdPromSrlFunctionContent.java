/*
 * Content-tree contract for a function: adds a body field named "body", a getter and setter for
 * its text content, and a public clone.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

/**
 * A function in the SRL content tree.
 * 
 */
public interface NdPromSrlFunctionContent
	extends NdPromSrlFunctionalContent, NdPromGroupItemContent
{
	public static final String FIELD_SRL_BODY = "body";
	public Object clone();

	public NdPromSrlBodyTextContent getSrlBodyContent();
	public void setSrlBodyContent(NdPromSrlBodyTextContent srlBodyTextContent);
}
