/*
 * Represents a delete statement whose only part, the target expression, is parsed on demand from
 * the first element of its content node. toString prints it as "delete <expr>." and equals
 * compares the parsed targets.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlDelete} interface.
 * 
 */
class DeleteStmt extends SrlObjectBase
                 implements NdTemplateRepositorySrlDelete {

  //----------------------------------------------------------
  DeleteStmt (NdNamedContent _content) {
    super (_content);
  } // DeleteStmt#DeleteStmt(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlDelete#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    // The target is found by position, so element 0 must be named content or the cast throws
    // ClassCastException.
    NdNamedContent expr = (NdNamedContent) getContent().getElementAt (0);
    result = parseExpr (expr);
    return result;
  } // DeleteStmt#getSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlDelete#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _srlExpr) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    // For example, a target that prints as "x" gives "delete x.", where the trailing period ends
    // the statement.
    return new StringBuffer ("delete ").append (getSrlExpr().toString()).append (".").toString();
  } // DeleteStmt#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    // An instanceof check is used, so subclass instances pass it as well.
    if (!(_that instanceof DeleteStmt)) return false;

    DeleteStmt that = (DeleteStmt) _that;

    // Equality rests only on the parsed target, since the target is the statement's only part.
    if (!getSrlExpr().equals (that.getSrlExpr())) return false;

    return true;
  } // DeleteStmt#equals(Object)


} // class DeleteStmt
