/*
 * Unary plus or minus expression. The node's first element names the operator and its second holds
 * the operand, and both are read on each call.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SrlPlusMinusUnaryImpl extends UnaryExpr implements NdTemplateRepositorySrlPlusMinusUnary {

  SrlPlusMinusUnaryImpl (NdNamedContent content) {
    super (content);
  }

  // content

  public int getOperator() {
    // The first element's name maps plus to 30, minus to 31 and anything else to -1. toString
    // passes this code to the inherited operatorToString.
    String operator = ((NdNamedContent)getContent().getElementAt(0)).getName();
    return "plus".equals (operator) ? 30 :
           "minus".equals (operator) ? 31 :
           -1;
  }

  public NdTemplateRepositorySrlExpr getSrlExpr() {
    return parseExpr ((NdNamedContent)getContent().getElementAt(1));
  }

  // unsupported methods

  public void setOperator (int object) {
    // unsupported
  }


  public void setSrlExpr (NdTemplateRepositorySrlExpr object) {
    // unsupported
  }

  // printing

  public String toString() {
    // Printed in parentheses, with the operator text directly before the operand.
    return "(" +
           operatorToString (getOperator()) +
           getSrlExpr ().toString() +
           ")";
  }

  public boolean equals(Object o) {
    if (o == null || (!(o instanceof SrlPlusMinusUnaryImpl)))
      return false;
    SrlPlusMinusUnaryImpl other = (SrlPlusMinusUnaryImpl)o;
    // Two expressions are equal when their operator codes match and their operands are equal.
    if (getOperator() != other.getOperator() ||
        !getSrlExpr().equals (other.getSrlExpr()))
      return false;
    else
      return true;
  }
}
