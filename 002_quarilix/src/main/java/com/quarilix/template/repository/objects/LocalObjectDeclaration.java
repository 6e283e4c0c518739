/*
 * Declares a local named object. It has a generic type and optional initializer statements, which
 * are read from the "structured-initializer" child. toString renders "name is a Type", adds an
 * "initially { ... }" block only when statements are present, and ends with ".\n". equals compares
 * the name, the type and the initializer arrays.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class LocalObjectDeclaration extends SrlObjectBase 
        implements NdTemplateRepositorySrlLocalNamedObject  {
   
  LocalObjectDeclaration(NdNamedContent content) {
    super(content);
  }

  public String getObjectName() {
    return getTextContent(getContent().getChildByName("object-name"));
  }

  public NdTemplateRepositorySrlGenericType getSrlGenericType() {
    return parseGenericType(getContent());
  }
  
  public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts() {
    // toString below treats a null result from this method as having no initializer.
    return parseStmts(getContent().getChildByName("structured-initializer"));
  }
  
  public void setObjectName(String v) {
  }

  public void setSrlGenericType(NdTemplateRepositorySrlGenericType t) {
  }

  public void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] i) {
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getObjectName());
    buf.append(" is a "); 
    buf.append(getSrlGenericType().toString());
    // Without an initializer the output is "x is a T.\n"; with two statements it is "x is a T
    // initially {\ns1\ns2\n}.\n".
    NdTemplateRepositorySrlStmt body[] = getInitializerSrlStmts();
    if (body != null) {
      buf.append(" initially {\n");
      for (int i = 0; i < body.length; i ++) {
        buf.append(body[i].toString());
        buf.append('\n');
      }
      buf.append('}');
    }
    buf.append(".\n");
    return buf.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o || !(o instanceof LocalObjectDeclaration)) {
      return false;
    }
    LocalObjectDeclaration eu = (LocalObjectDeclaration) o;
    // All three parts must match, and the name is checked first.
    if (getObjectName().equals(eu.getObjectName()) &&
        getSrlGenericType().equals(eu.getSrlGenericType()) &&
        arraysEqual(getInitializerSrlStmts(), eu.getInitializerSrlStmts())) {
      return true;
    } else {
      return false;
    }
  }
}
