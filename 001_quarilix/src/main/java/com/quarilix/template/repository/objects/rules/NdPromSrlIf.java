package com.quarilix.template.repository.objects.rules;

/**
 * An SRL if in the tree.
 * 
 */
public interface NdPromSrlIf
	extends NdPromSrlStatement
{
	public NdPromSrlTest getSrlTest();
	public NdPromSrlThen getSrlThen();
	public NdPromSrlElse getSrlElse();
}
