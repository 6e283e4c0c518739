/*
 * SRL expression wrapping another expression together with a unit string.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlQuantity
	extends NdPromSrlExpression {

	public NdPromSrlExpression getSrlExpression();
	
	public String getUnit();
    
        
}
