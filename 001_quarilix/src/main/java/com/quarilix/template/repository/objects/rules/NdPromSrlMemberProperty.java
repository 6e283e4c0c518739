package com.quarilix.template.repository.objects.rules;

/**
 * An SRL member property in the SRL tree.
 * 
 */
public interface NdPromSrlMemberProperty
	extends NdPromSrlExpression, NdPromSrlStatement
{
	/**
	 * Being both an expression and a statement, it can stand in either position.
	 */
	public NdPromSrlExpression getSrlExpression();
	public String getPropertyName();
}
