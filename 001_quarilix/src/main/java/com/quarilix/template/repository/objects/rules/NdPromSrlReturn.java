/*
 * SRL statement that returns the value of one expression.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlReturn
	extends  NdPromSrlStatement {


    public NdPromSrlExpression getSrlExpression();

	
}
