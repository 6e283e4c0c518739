/*
 * Represents a cast of an expression to a generic type. The expression is parsed from element 0,
 * and the type is parsed by parseGenericType from the whole content node. toString prints "(expr
 * as a Type)", and equals compares both parts structurally.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class CastExpr extends SrlObjectBase implements NdTemplateRepositorySrlCast {
  
  CastExpr(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr() {
    return parseExpr((NdNamedContent) getContent().getElementAt(0));
  }
  
  public NdTemplateRepositorySrlGenericType getSrlGenericType() {
    // The whole content node is passed here, not a single element as for the expression.
    return parseGenericType(getContent());
  }
  
  public void setSrlExpr(NdTemplateRepositorySrlExpr e) {
  }
  
  public void setSrlGenericType(NdTemplateRepositorySrlGenericType t) {
  }

  public String toString() {
    return new StringBuffer("(").append(getSrlExpr().toString()).
      append(" as a ").append(getSrlGenericType().toString()).
      append(")").toString();
  }
  
  public boolean equals(Object o) {
    if (null == o || !(o instanceof CastExpr)) {
      return false;
    }
    CastExpr bx = (CastExpr) o;
    if (getSrlExpr().equals(bx.getSrlExpr()) &&
      getSrlGenericType().equals(bx.getSrlGenericType()))
      return true;
    return false;
  }
}
