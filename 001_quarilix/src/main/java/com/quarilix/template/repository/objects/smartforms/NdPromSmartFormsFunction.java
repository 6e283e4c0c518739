/*
 * Describes a function used as an operand value: it carries a name, display name, id and prefix,
 * plus an ordered operand list that callers fill by creating operands with createOperand and
 * adding them with addOperand.
 */
package com.quarilix.template.repository.objects.smartforms;

import java.util.List;

public abstract interface NdPromSmartFormsFunction extends NdPromSmartFormsOperandValue
{
  public abstract String getName();

  public abstract void setName(String paramString);

  public abstract String getDisplayName();

  public abstract void setDisplayName(String paramString);

  public abstract String getId();

  public abstract void setId(String paramString);

  public abstract List getOperands();

  public abstract void addOperand(NdPromSmartFormsOperand paramNdPromSmartFormsOperand);

  public abstract NdPromSmartFormsOperand createOperand();

  public abstract String getPrefix();

  public abstract void setPrefix(String paramString);

  public abstract Object clone();
}
