/*
 * Raw SRL element usable as either expression or statement, wrapping an expression.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlRaw
	extends
		NdPromSrlExpression,NdPromSrlStatement {

	
    public NdPromSrlExpression getSrlExpression();

}
