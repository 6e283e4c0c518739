package com.quarilix.template.repository.objects.rules;

/**
 * The test for an SRL loop in the SRL tree.
 * 
 */
public interface NdPromSrlLoopTest
	extends NdPromSrlTest
{
}
