package com.quarilix.template.repository.objects.rules;

/**
 * A logical binary operation in the SRL tree.
 * 
 */
public interface NdPromSrlLogical
	extends NdPromSrlBinaryExpression
{
	/**
	 * Operator codes for getSrlLogicalOp; interface fields are implicitly public static final.
	 */
	public int AND = 1;
	public int OR = 2;

	public int getSrlLogicalOp();
}
