/*
 * Unary expression that adds an int operator code to its single operand.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPlusMinusUnary extends NdTemplateRepositorySrlUnaryExpr{

    public int getOperator();

    public void setOperator(int operator);
}
