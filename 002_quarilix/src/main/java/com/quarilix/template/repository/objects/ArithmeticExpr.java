/*
 * Reads an arithmetic expression whose content holds the left operand, an operator element and the
 * right operand, and turns the operator into an integer code; the operand getters, toString and
 * equals come from BinaryExpr.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ArithmeticExpr extends BinaryExpr 
    implements NdTemplateRepositorySrlArithmetic {

  ArithmeticExpr(NdNamedContent content) {
    super(content);
  }
  
  // maps the operator element's name to the engine's numeric operator code
  public int getOperator() {
    // Element 1 lies between the operands that BinaryExpr reads at indexes 0 and 2; for an element
    // named "minus" the chain returns 31.
    String name =((NdNamedContent) getContent().getElementAt(1)).getName();
    if ("plus".equals(name)) {
      return 30;
    } else if ("minus".equals(name)) {
      return 31;
    } else if ("times".equals(name)) {
      return 32;
    } else if ("divided-by".equals(name)) {
      return 33;
    } else if ("int-div".equals(name)) {
      return 34;
    } else if ("mod".equals(name)) {
      return 35;
    } else {
      // Any unrecognised operator name yields -1.
      return -1;
    }
  }
  
  public void setOperator(int op) {
  }
}
