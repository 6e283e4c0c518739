/*
 * Stands for the "it" expression, which has no parts to read, so every ItExpr prints as "it" and
 * equals any other ItExpr.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ItExpr extends SrlObjectBase
   implements NdTemplateRepositorySrlIt{


  ItExpr(NdNamedContent content) {
    super(content);
  }

  public String toString() {
    return "it";
  }
  
  
public boolean equals(Object o) {
    if(null == o || !(o instanceof ItExpr)) {
      return false;
    }
    return true;
  }
  
  
}
