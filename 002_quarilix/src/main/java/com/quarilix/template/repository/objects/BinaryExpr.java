/*
 * Base for two-operand expressions backed by named content. On every call the operands are parsed
 * anew from elements 0 and 2, and subclasses supply the operator code. toString turns that code
 * into a name through OperatorNames, and equals compares it along with both operands.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.engines.rules.OperatorNames;
import com.quarilix.template.engine.NdNamedContent;

abstract class BinaryExpr extends SrlObjectBase {

  BinaryExpr(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr1() {
    // Each call builds a new object, so results should be compared with equals rather than by
    // identity.
    return parseExpr((NdNamedContent) getContent().getElementAt(0));   
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr2() {
    return parseExpr((NdNamedContent) getContent().getElementAt(2)); 
  }
  
  public abstract int getOperator();
  
  public void setSrlExpr1(NdTemplateRepositorySrlExpr e) {
  }
  
  public void setSrlExpr2(NdTemplateRepositorySrlExpr e) {
  }
  
  public abstract void setOperator(int op);
  
  public String toString() {
    // Prints a fully parenthesised form, "(left op right)", where op is the name OperatorNames
    // gives for the code.
    return new StringBuffer("(").append(getSrlExpr1().toString()).
      append(" ").append(OperatorNames.getOperatorName(getOperator())).
      append(" ").append(getSrlExpr2().toString()).append(")").toString();
  }
  
  public boolean equals(Object o) {
    if (!(o instanceof BinaryExpr) || (null == o)) {
      return false;
    }
    BinaryExpr xr = (BinaryExpr) o;
    // Equality is structural: the same operator code and equal operands in the same order,
    // recursing through nested expressions.
    if (getOperator() == xr.getOperator() &&
        getSrlExpr1().equals(xr.getSrlExpr1()) &&
        getSrlExpr2().equals(xr.getSrlExpr2())) {
      return true;
    } else {
      return false;
    }
  }
}
