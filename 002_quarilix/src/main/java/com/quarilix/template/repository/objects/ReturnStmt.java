/*
 * Return statement with an optional value. Content with no elements means a bare return, for which
 * getSrlExpr gives null and toString prints "return."; otherwise it prints "return expr.". equals
 * treats two bare returns as equal.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ReturnStmt extends SrlObjectBase implements NdTemplateRepositorySrlReturn {

  ReturnStmt(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr() {
    // Only element 0 is read, and only when at least one element exists.
    if (getContent().getElementCount() > 0)
      return parseExpr((NdNamedContent) getContent().getElementAt(0));
    return null;
  }

  public void setSrlExpr(NdTemplateRepositorySrlExpr e) {
  }
  
  public String toString() {
    NdTemplateRepositorySrlExpr e = getSrlExpr();
    return new StringBuffer("return").
      append(e != null ?
          new StringBuffer(" ").append(getSrlExpr().toString()).toString() :
          "").
      append(".").toString();
  }

  public boolean equals(Object o) {
    if(null == o || !(o instanceof ReturnStmt)) {
      return false;
    }
    ReturnStmt im = (ReturnStmt) o;
    NdTemplateRepositorySrlExpr e = getSrlExpr();
    NdTemplateRepositorySrlExpr ie = im.getSrlExpr();
    // A bare return equals only another bare return; otherwise the inner expressions decide.
    if (null == e) {
      if (null != ie) {
        return false;
      } else {
        return true;
      }
    }
    return e.equals(ie);
  }
}
