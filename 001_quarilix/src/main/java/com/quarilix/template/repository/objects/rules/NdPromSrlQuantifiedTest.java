/*
 * SRL expression combining a quantifier operator code and a quantity with a generic type,
 * collection, constraint and test; the operator is one of the five int codes declared below.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlQuantifiedTest
	extends NdPromSrlExpression
{

	public int getSrlQuantifiedTestOp();
	
	public int getQuantity();
	
	public NdPromSrlGenericType getSrlGenericType();
	
	public NdPromSrlCollection getSrlCollection();
	
	public NdPromSrlConstraint getSrlConstraint();
	
	public NdPromSrlTest getSrlTest();
	
	
	public static int AT_LEAST = 1;

	public static int AT_MOST = 2;

	public static int EVERY = 3;

	
	public static int EXACTLY = 4;

	
	public static int ZERO = 5;
	


}
