/*
 * Content-tree contract for functional SRL entities: field name constants plus accessors for the
 * generic type, an ordered parameter list with positional insert and removal, the execution mode
 * text, and a public clone.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * A functional entity in the SRL content tree.
 *  
 */
public interface NdPromSrlFunctionalContent
	extends NdPromSrlEntityContent
{
	/**
	 * These names are also rows of the fieldNames table in NdPromSrlFunctionContentImpl.
	 */
	public static final String FIELD_SRL_GENERIC_TYPE = "type";
	public static final String FIELD_SRL_PARAMETERS = "parameters";
	public static final String FIELD_FUNCTIONAL_EXECUTION_MODE = "functional-execution-mode";

	public void setSrlGenericTypeContent(NdPromSrlGenericTypeContent genericTypeContent);
	public NdPromSrlGenericTypeContent getSrlGenericTypeContent();

	public NdPromSrlParameterContent[] getSrlParameterContents();
	public void insertSrlParameterContentAt(NdPromSrlParameterContent parameter, int position);
	public int removeSrlParameterContent(NdPromSrlParameterContent parameter);

	public NdPromTextContent getFunctionalExecutionModeContent();
	public void setFunctionalExecutionModeContent(NdPromTextContent functionalExecutionModeContent);

	public Object clone();
}
