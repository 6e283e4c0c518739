/*
 * Represents a case clause whose parts are read from a content node on demand. The condition is
 * parsed from the node's first element, and the action statements come from its "case-action"
 * child. Each getter reparses the node on every call, and toString and equals are built only from
 * those getters, so the object holds no state beyond the node passed to the constructor.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlCase}
 * interface.
 * 
 */
class CaseClause extends SrlObjectBase
                 implements NdTemplateRepositorySrlCase {

  //----------------------------------------------------------
  CaseClause (NdNamedContent _content) {
    super (_content);
  } // CaseClause#CaseClause(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlCase#getSrlStmts()
   */
  public NdTemplateRepositorySrlStmt[] getSrlStmts () {
    NdTemplateRepositorySrlStmt[] result = null;
    // The statements are found by child name, while the condition below is found by position, so
    // the condition must be the node's first element.
    NdContentContainer caseAction = getContent().getChildByName ("case-action");
    result = parseStmts (caseAction);
    return result;
  } // CaseClause#getSrlStmts()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlCase#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    // The cast requires element 0 to be named content; any other kind of element throws
    // ClassCastException here.
    NdNamedContent structuredExpr = (NdNamedContent) getContent().getElementAt (0);

    result = parseExpr (structuredExpr);

    return result;
  } // CaseClause#getSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlCase#setSrlStmts(NdTemplateRepositorySrlStmt[])
   */
  public void setSrlStmts (NdTemplateRepositorySrlStmt[] _stmts) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlCase#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _srlExpr) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer();

    // The clause always starts with "case", the printed condition and a colon, whether or not
    // statements follow.
    sb.append ("case ");
    sb.append (getSrlExpr().toString());
    sb.append (':');

    NdTemplateRepositorySrlStmt[] stmts = getSrlStmts();
    // When parseStmts yields an array, the output is "case x: {", then each statement on its own
    // line, then "}". When it yields null, the output is just "case x:". Both forms end with a
    // newline, so clauses can be printed one after another.
    if (stmts != null) {
      sb.append (" {\n");
      for (int ndx = 0; ndx < stmts.length; ndx++) {
        sb.append (stmts[ndx].toString());
        sb.append ('\n');
      }
      sb.append ('}');
    }
    sb.append ('\n');

    return sb.toString();
  } // CaseClause#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;

    CaseClause that = null;
    // The cast and its caught exception act as the type check, so a subclass instance can also
    // compare equal.
    try { that = (CaseClause) _that; }
    catch (ClassCastException ex) { return false; }

    if (!getSrlExpr().equals (that.getSrlExpr())) return false;

    NdTemplateRepositorySrlStmt[] stmts = getSrlStmts();
    NdTemplateRepositorySrlStmt[] thatStmts = that.getSrlStmts();
    // Both statement arrays go to arraysEqual exactly as parsed, including a null result on either
    // side.
    if (!arraysEqual (stmts, thatStmts)) return false;

    return true;
  } // CaseClause#equals(Object)


} // class CaseClause
