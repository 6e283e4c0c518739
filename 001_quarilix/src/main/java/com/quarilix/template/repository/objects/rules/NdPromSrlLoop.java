package com.quarilix.template.repository.objects.rules;

/**
 * An SRL loop in the SRL tree.
 * 
 */
public interface NdPromSrlLoop
	extends NdPromSrlStatement
{
	public NdPromSrlLoopTest getSrlLoopTest();
	public NdPromSrlDo getSrlDo();
}
