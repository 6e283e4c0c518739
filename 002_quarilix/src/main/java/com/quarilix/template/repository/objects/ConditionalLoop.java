/*
 * Models a loop that repeats while or until a condition holds. The form is chosen by whether a
 * "while" child exists; otherwise the condition comes from the "until" child. The body always
 * comes from the "do" child. toString prints the keyword, the condition and the body, and equals
 * requires the same form, an equal condition and an equal body.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ConditionalLoop extends SrlObjectBase
    implements NdTemplateRepositorySrlLoop {
      
  ConditionalLoop(NdNamedContent content) {
    super(content);
  }
  
  public boolean getWhile() {
    // locateChild gives -1 when no "while" child is found, and any such content is treated as an
    // until loop.
    if (getContent().locateChild("while") == -1) {
      return false;
    } else {
      return true;
    }
  }
  
  public NdTemplateRepositorySrlStmt[] getSrlStmts() {
    return parseStmts(getContent().getChildByName("do"));
  }
  
  public NdTemplateRepositorySrlExpr getSrlExpr() {
    if (getWhile()) {
      // The condition is element 0 of whichever of the two children was chosen.
      return parseExpr((NdNamedContent) 
          getContent().getChildByName("while").getElementAt (0));
    } else {
      return parseExpr((NdNamedContent)
          getContent().getChildByName("until").getElementAt(0));
    }
  }
  
  public void setWhile(boolean isWhile) {
  }
  
  public void setSrlStmts(NdTemplateRepositorySrlStmt[] body) {
  }
  
  public void setSrlExpr(NdTemplateRepositorySrlExpr e) {
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getWhile() ? "while " : "until ");
    buf.append(getSrlExpr());
    // " do " followed by " {\n" leaves two spaces before the brace, as in "while x do  {".
    buf.append(" do ");
    NdTemplateRepositorySrlStmt body[] = getSrlStmts();
    if (body != null) {
      buf.append(" {\n");
      for (int i = 0; i < body.length; i ++) {
        buf.append(body[i].toString());
        buf.append('\n');
      }
      buf.append('}');
    }
    return buf.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o  || !(o instanceof ConditionalLoop)) {
      return false;
    }
    ConditionalLoop ec = (ConditionalLoop) o;
    // The form is checked first, so a while loop and an until loop are unequal even with the same
    // condition and body.
    if (getWhile() != ec.getWhile())
      return false;
    if (getSrlExpr().equals(ec.getSrlExpr()) &&
      arraysEqual(getSrlStmts(), ec.getSrlStmts()))
      return true;
    return false;
  }
}
