/*
 * Read-only if statement over a content node with test, then and else children. The test's first
 * element is parsed as the condition, and each branch's elements are parsed as statements on every
 * call. toString and equals walk the same three parts.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SrlIfImpl extends SrlObjectBase implements NdTemplateRepositorySrlIf {

  SrlIfImpl (NdNamedContent content) {
    super (content);
  }

  public NdTemplateRepositorySrlStmt[] getElseSrlStmts() {
    // parseStmts returns null for null content, and toString treats that null as having no else
    // branch.
    return parseStmts ((NdNamedContent) getContent().getChildByName ("else"));
  }

  public NdTemplateRepositorySrlExpr getTestSrlExpr() {
    return parseExpr ((NdNamedContent) getContent().getChildByName ("test").getElementAt(0));
  }

  public NdTemplateRepositorySrlStmt[] getThenSrlStmts() {
    return parseStmts ((NdNamedContent) getContent().getChildByName ("then"));
  }

  // unsupported methods

  public void setElseSrlStmts(NdTemplateRepositorySrlStmt[] stmts) {
    // unsupported
  }

  public void setTestSrlExpr (NdTemplateRepositorySrlExpr srlExpr) {
    // unsupported
  }

  public void setThenSrlStmts (NdTemplateRepositorySrlStmt[] stmts) {
    // unsupported
  }

  // printing

  public String toString() {
    StringBuffer buf = new StringBuffer();
    // With test a, one then statement s and no else, this prints "if a then {", then s, then "}"
    // on three lines. The else block is appended only when else statements were found.
    buf.append ("if ");
    buf.append (getTestSrlExpr().toString());
    buf.append (" then {\n");
    NdTemplateRepositorySrlStmt[] thenStmts = getThenSrlStmts();
    for (int i=0; i < thenStmts.length; i++) {
      buf.append (thenStmts[i].toString());
      buf.append ('\n');
    }
    buf.append ("}");
    NdTemplateRepositorySrlStmt[] elseStmts = getElseSrlStmts();
    if (elseStmts != null) {
      buf.append ("\nelse {\n");
      for (int i=0; i < elseStmts.length; i++) {
        buf.append (elseStmts[i].toString());
        buf.append ('\n');
      }
      buf.append ("}");
    }
    return buf.toString();
  }

  public boolean equals(Object o) {
    if (o == null || (!(o instanceof SrlIfImpl)))
      return false;
    SrlIfImpl other = (SrlIfImpl)o;
    // arraysEqual treats two null else branches as equal, so two ifs without an else can still
    // match.
    if (!((getTestSrlExpr().equals (other.getTestSrlExpr())) &&
        (arraysEqual (getThenSrlStmts(), other.getThenSrlStmts())) &&
        (arraysEqual (getElseSrlStmts(), other.getElseSrlStmts()))))
      return false;
    else
      return true;
  }
}
