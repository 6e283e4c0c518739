/*
 * SRL entity node exposing a reason code's rank, name, code and message.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlReasonCode
	extends NdPromSrlEntityNode {

    public int    getRankNumber();
    
	public String getName();
	
    public String getCode();
    
    public String getMessage();
}
