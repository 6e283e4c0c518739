/*
 * Operand value that carries a name and a display name, both readable and settable.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsValueGroup  extends NdPromSmartFormsOperandValue
{
	String getName();

	void setName(String name);

	String getDisplayName();

	void setDisplayName(String displayName);

	Object clone();

}
