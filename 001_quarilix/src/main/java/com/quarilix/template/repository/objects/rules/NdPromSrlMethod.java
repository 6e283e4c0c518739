package com.quarilix.template.repository.objects.rules;

/**
 * An SRL method in the SRL tree.
 *  
 */
public interface NdPromSrlMethod
	extends NdPromSrlExpression, NdPromSrlStatement
{
	/**
	 * Being both an expression and a statement, a call can stand in either position.
	 */
	public NdPromSrlExpression getSrlExpression();
	public String getMethodName();
	public NdPromSrlGenericArg[] getSrlGenericArgs();

}
