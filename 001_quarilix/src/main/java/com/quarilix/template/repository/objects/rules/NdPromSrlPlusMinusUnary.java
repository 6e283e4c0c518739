/*
 * Unary sign expression whose operator code is one of the constants PLUS or MINUS.
 */
package com.quarilix.template.repository.objects.rules;

/**
 * Plus/minus unary SRL expression.
 */
public interface NdPromSrlPlusMinusUnary extends NdPromSrlUnaryExpression {

	 int PLUS	= 1;
	 int MINUS	= 2;

	 int getSrlPlusMinusUnaryOp();

}
