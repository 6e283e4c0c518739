/*
 * Models a catch clause. The exception name comes from the "exception-name" child, and the body
 * statements are parsed from the content starting at index 1. toString renders "catch a Name with
 * { ... }" followed by a newline, and equals compares the name and the statement arrays.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class CatchClause extends SrlObjectBase
    implements NdTemplateRepositorySrlCatch {

  CatchClause(NdNamedContent content) {
    super(content);
  }
  
  public String getExceptionName() {
    return getTextContent(getContent().getChildByName("exception-name"));
  }
  
  public NdTemplateRepositorySrlStmt[] getSrlStmts() {
    // Parsing starts at index 1, passing over element 0.
    return parseStmtsFrom(getContent(), 1);
  }
   
  public void setExceptionName(String name) {
  }
  
  public void setSrlStmts(NdTemplateRepositorySrlStmt[] intSrlStmts) {
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("catch a ");
    buf.append(getExceptionName());
    buf.append(" with");
    NdTemplateRepositorySrlStmt body[] = getSrlStmts();
    // A null body leaves out the braces entirely, giving "catch a Name with\n".
    if (body != null) {
      buf.append(" {\n");
      for (int i = 0; i < body.length; i ++) {
        buf.append(body[i].toString());
        buf.append('\n');
      }
      buf.append('}');
    }
    buf.append('\n');
    return buf.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o) {
      return false;
    }
    CatchClause ht;
    // The cast failure stands in for an instanceof test, so any argument that is not a CatchClause
    // returns false.
    try {
      ht = (CatchClause) o;
    } catch (ClassCastException cce) {
      return false;
    }
    // The name is compared first, and the body arrays are then compared through the arraysEqual
    // helper.
    if (getExceptionName().equals(ht.getExceptionName()) &&
      arraysEqual(getSrlStmts(), ht.getSrlStmts()))
      return true;
    return false;
  }
}
