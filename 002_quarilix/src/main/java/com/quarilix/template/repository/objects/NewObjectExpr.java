/*
 * Expression creating a new object named by the "prop-name" child text. It prints as "(new name)",
 * and two such expressions are equal when their names are equal.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class NewObjectExpr extends SrlObjectBase
  implements NdTemplateRepositorySrlNew {

  NewObjectExpr(NdNamedContent content) {
    super(content);
  }
  
  public String getPropName() {
    return getTextContent(getContent().getChildByName("prop-name"));
  }
  
  public void setPropName(String v) {
  }

  public String toString() {
    return new StringBuffer("(new ").append(getPropName()).append(")").toString();
  }
  
  public boolean equals(Object o) {
    if (o != null && o instanceof NewObjectExpr) {
      NewObjectExpr mr = (NewObjectExpr)o;
      // Only the name takes part, compared case-sensitively by String.equals.
      return getPropName().equals(mr.getPropName());
    }
    return false;
  }

}
