/*
 * Marks an operand value, which must offer a public clone.
 */
package com.quarilix.template.repository.objects.smartforms;

public abstract interface NdPromSmartFormsOperandValue extends NdPromSmartFormsRuleElement
{
  public abstract Object clone();
}
