/*
 * Declares one expression of a condition: two operands joined by an operator, a connecting
 * operator, counts of opening and closing braces, and a position. The brace counts are set from
 * strings but read back as ints, so the implementation converts them.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsExpression extends NdPromSmartFormsOperandValue {
	public NdPromSmartFormsOperand createOperand();

	public NdPromSmartFormsOperand getFirstOperand();

	public void setFirstOperand(NdPromSmartFormsOperand operand);

	public NdPromSmartFormsOperand getSecondOperand();

	public void setSecondOperand(NdPromSmartFormsOperand operand);

	public String getConnectingOperator();

	public void setConnectingOperator(String connectingOperator);

	public String getOperator();

	public void setOperator(String operator);

	public int getOpeningBraces();

	public void setOpeningBraces(String braces);

	public int getClosingBraces();

	public void setClosingBraces(String braces);

	public int getPostion();

	public void setPosition(int pos);

	public Object clone();
}
