/*
 * Base for one-operand expressions, whose single operand is parsed anew from element 0 of the
 * content on every getSrlExpr call.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

abstract class UnaryExpr extends SrlObjectBase {

  UnaryExpr(NdNamedContent content) {
    super(content);
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr() {
    return parseExpr((NdNamedContent) getContent().getElementAt(0));
  }
    
  public void setSrlExpr(NdTemplateRepositorySrlExpr e) {
  }
}
