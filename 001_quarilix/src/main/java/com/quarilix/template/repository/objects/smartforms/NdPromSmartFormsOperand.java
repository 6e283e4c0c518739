/*
 * Describes one operand of a smart-forms rule: a string type, an id, a data type and a value,
 * which createOperandValue builds from an int kind.
 */
package com.quarilix.template.repository.objects.smartforms;

public abstract interface NdPromSmartFormsOperand extends NdPromSmartFormsRuleElement
{
  /**
   * TYPE_DATA, TYPE_INSTANCE and TYPE_XPATH all equal 0, so these three cannot be told apart by
   * value.
   */
  public static final int TYPE_DATA = 0;
  public static final int TYPE_INSTANCE = 0;
  public static final int TYPE_EXPRESSION = 1;
  public static final int TYPE_FUNCTION = 2;
  public static final int TYPE_XPATH = 0;

  public abstract String getType();

  public abstract void setType(String paramString);

  public abstract String getId();

  public abstract void setId(String paramString);

  public abstract String getDataType();

  public abstract void setDataType(String paramString);

  public abstract NdPromSmartFormsOperandValue getValue();

  public abstract void setValue(NdPromSmartFormsOperandValue paramNdPromSmartFormsOperandValue);

  public abstract NdPromSmartFormsOperandValue createOperandValue(int paramInt);

  public abstract Object clone();
}
