/*
 * Stands for a flow item slot filled by a placeholder rather than a real item, so that slot can
 * appear in generic flow item lists; both constructors pass straight to
 * NdPromAbstractContentPlaceholder.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.objects.NdPromAbstractContentPlaceholder;

public class NdPromFlowFlowItemContentPlaceholder extends NdPromAbstractContentPlaceholder implements NdPromFlowGenericFlowItemContent
{

	public NdPromFlowFlowItemContentPlaceholder(NdPlaceholder placeholder)
	{
		super(placeholder);
	}

	public NdPromFlowFlowItemContentPlaceholder(String text, boolean isPrefixReplacement)
	{
		super(text, isPrefixReplacement);
	}
}
