/*
 * Wraps a single expression, taken from element 0, that is marked as raw. It prints as "(raw
 * expr)", and equals compares the wrapped expressions.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RawExpr extends SrlObjectBase implements NdTemplateRepositorySrlRaw {
  
  RawExpr(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr() {
    return parseExpr((NdNamedContent) getContent().getElementAt(0)); 
  }
  
  public void setSrlExpr(NdTemplateRepositorySrlExpr e) {
  }
  
  public String toString() {
    return new StringBuffer("(raw ").append(getSrlExpr().toString()).
      append(")").toString();
  }
  
  public boolean equals(Object o) {
    if(null == o || !(o instanceof RawExpr)) {
      return false;
    }
    RawExpr u = (RawExpr) o;
    // Equality rests entirely on the inner expression's equals.
    return getSrlExpr().equals(u.getSrlExpr());
  }
}
