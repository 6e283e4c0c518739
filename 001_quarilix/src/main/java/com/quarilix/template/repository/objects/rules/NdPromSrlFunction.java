package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

/**
 * A function in the SRL tree.
 * 
 */
public interface NdPromSrlFunction
	extends NdPromSrlFunctional, NdPromGroupItem, NdPromSrlProjectItem
{
	/**
	 * The function's body node; the content implementation builds it on first request.
	 */
	public NdPromSrlBody getSrlBody();
}
