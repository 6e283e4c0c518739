/*
 * Represents a priority statement with an "immediate" flag taken from an attribute and an optional
 * priority expression taken from the content's first element. Both are reread on each call.
 * toString prints the statement, leaving out whatever is absent, and equals compares the flag and
 * the expression, treating null as a value.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlPriority} interface.
 * 
 */
class PriorityStmt extends SrlObjectBase
                   implements NdTemplateRepositorySrlPriority {

  //----------------------------------------------------------
  PriorityStmt (NdNamedContent _content) {
    super (_content);
  } // PriorityStmt#PriorityStmt(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlPriority#getImmediate()
   */
  public boolean getImmediate () {
    // When the attribute is absent, the flag defaults to false.
    return getBooleanAttribute (getContent(), "immediate", false);
  } // PriorityStmt#getImmediate()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlPriority#getSrlExpr()
   */
  public NdTemplateRepositorySrlExpr getSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    NdNamedContent expr = null;

    // The expression is optional and is parsed only when the node has at least one element;
    // otherwise the method returns null.
    if (getContent().getElementCount() > 0) {
      expr = (NdNamedContent) getContent().getElementAt (0);
      result = parseExpr (expr);
    }

    return result;
  } // PriorityStmt#getSrlExpr()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlPriority#setImmediate(boolean)
   */
  public void setImmediate (boolean _immediate) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlPriority#setSrlExpr(NdTemplateRepositorySrlExpr)
   */
  public void setSrlExpr (NdTemplateRepositorySrlExpr _expr) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer();
    NdTemplateRepositorySrlExpr e = getSrlExpr();

    sb.append ("at ");
    // For example, immediate with an expression printing "5" gives "at immediate priority 5". Not
    // immediate and no expression gives "at priority".
    sb.append (getImmediate() ? "immediate " : "");
    sb.append ("priority");
    sb.append (e != null ? " " + e.toString() : "");

    return sb.toString();
  } // PriorityStmt#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    PriorityStmt eq = null;

    // The cast and its caught exception serve as the type check, so subclasses also pass.
    try {
      eq = (PriorityStmt) _that;
    } catch (ClassCastException ex) {
      return false;
    }

    NdTemplateRepositorySrlExpr srlExpr = getSrlExpr();
    NdTemplateRepositorySrlExpr thatSrlExpr = eq.getSrlExpr();

    // The flags are compared first. Then two null expressions count as equal, a single null makes
    // the statements unequal, and otherwise the expressions' equals decides.
    if (getImmediate() != eq.getImmediate()) return false;
    if (srlExpr == null) {
      if (thatSrlExpr != null) return false;
    } else if (!srlExpr.equals (thatSrlExpr)) return false;

    return true;
  } // PriorityStmt#equals(Object)


} // class PriorityStmt
