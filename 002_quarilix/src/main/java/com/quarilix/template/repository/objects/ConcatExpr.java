/*
 * Concatenation of two expressions taken from elements 0 and 1 of the content. There is no
 * operator element, so toString prints "(left right)" with only a space between the operands.
 * equals holds when both operands are equal, taken in order.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ConcatExpr extends SrlObjectBase implements NdTemplateRepositorySrlConcat {

  ConcatExpr(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr1() {
    return parseExpr((NdNamedContent) getContent().getElementAt(0));
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr2() {
      // Index 1 here, unlike BinaryExpr's index 2, because no operator element sits between the
      // operands.
      return parseExpr((NdNamedContent) getContent().getElementAt(1));
  }
  
  public void setSrlExpr1(NdTemplateRepositorySrlExpr e) {
  }
  
  public void setSrlExpr2(NdTemplateRepositorySrlExpr e) {
  }
  
  public String toString() {
    return new StringBuffer("(").append(getSrlExpr1().toString()).
      append(" ").append(getSrlExpr2().toString()).append(")").toString();
  }
  
  public boolean equals(Object o) {
    // Operand order matters, so "(a b)" and "(b a)" are unequal unless a equals b.
    if (!(o instanceof ConcatExpr) || (null == o)) {
      return false;
    }
    ConcatExpr r = (ConcatExpr) o;
    if (getSrlExpr1().equals(r.getSrlExpr1()) &&
        getSrlExpr2().equals(r.getSrlExpr2())) {
      return true;
    } else {
      return false;
    }
  }
}
