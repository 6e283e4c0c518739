/*
 * An SRL expression made of a base expression and its indexes.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlIndexed
	extends NdPromSrlExpression
{
	public NdPromSrlExpression getSrlExpression();
	public NdPromSrlIndex[] getSrlIndexes();
}
