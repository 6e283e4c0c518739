/*
 * A flow node that can build its full name into a StringBuffer.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowElement extends NdPromFlowEntityNode
{
	public StringBuffer getFullName();
}
