package com.quarilix.template.repository.objects.rules;

/**
 * A functional entity in the SRL tree.
 *  
 */
public interface NdPromSrlFunctional
	extends NdPromSrlEntity
{
	public NdPromSrlGenericType getSrlGenericType();
	public NdPromSrlParameter[] getSrlParameters();
	/**
	 * Text of the execution mode, stored under FIELD_FUNCTIONAL_EXECUTION_MODE in content.
	 */
	public String getFunctionalExecutionMode();
}
