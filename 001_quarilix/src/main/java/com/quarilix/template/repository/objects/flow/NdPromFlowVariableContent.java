/*
 * Editable content side of a flow variable, with getters and setters for its name, type and
 * initial-value children. The FIELD_ constants are the child element names the implementation
 * looks up and writes. clone is public so callers can copy through this interface.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromFlowVariableContent extends NdPromEntityContent, Cloneable {

	public NdPromTextContent getNameContent();
	public NdPromFlowTypeTextContent getFlowTypeContent();
	public NdPromFlowValueTextContent getFlowValueContent();

	public void setNameContent(NdPromTextContent name);
	public void setFlowTypeContent(NdPromFlowTypeTextContent newFlowType);
	public void setFlowValueContent(NdPromFlowValueTextContent newFlowValue);

	public static final String FIELD_NAME = "name";
	public static final String FIELD_SRL_GENERIC_TYPE = "type";
	public static final String FIELD_INITIAL_VALUE_SRL_EXPRESSION = "value";

	public Object clone();
}
