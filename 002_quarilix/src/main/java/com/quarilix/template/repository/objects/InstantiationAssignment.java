/*
 * Represents an assignment that creates a new instance. The assignee comes from the content's
 * first element through AssignmentBase, and the generic type is parsed from the whole content
 * node. Optional initializer statements come from the "structured-initializer" child. Every getter
 * reparses the node, and toString and equals combine the assignee, type and initializers in that
 * order.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

/**
 * Implementation of the {@link NdTemplateRepositorySrlInstantiationAssignment}
 * interface.
 * 
 */
class InstantiationAssignment extends AssignmentBase
                              implements NdTemplateRepositorySrlInstantiationAssignment {

  //----------------------------------------------------------
  InstantiationAssignment (NdNamedContent _content) {
    super (_content);
  } // InstantiationAssignment#InstantiationAssignment(NdNamedContent)


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlInstantiationAssignment#getSrlGenericType()
   */
  public NdTemplateRepositorySrlGenericType getSrlGenericType () {
    NdTemplateRepositorySrlGenericType result = null;

    // The whole node is passed rather than a child, so parseGenericType decides where the type
    // sits inside it.
    result = parseGenericType (getContent());

    return result;
  } // InstantiationAssignment#getSrlGenericType()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlInstantiationAssignment#getInitializerSrlStmts()
   */
  public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts () {
    NdTemplateRepositorySrlStmt[] result = null;
    // The initializers are looked up by child name, separately from the assignee, which is looked
    // up by position.
    NdContentContainer initializer = getContent().getChildByName ("structured-initializer");
    result = parseStmts (initializer);
    return result;
  } // InstantiationAssignment#getInitializerSrlStmts()


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlInstantiationAssignment#setSrlGenericType(NdTemplateRepositorySrlGenericType)
   */
  public void setSrlGenericType (NdTemplateRepositorySrlGenericType _genericType) {}


  //----------------------------------------------------------
  /* (non-Javadoc)
   * @see NdTemplateRepositorySrlInstantiationAssignment#setInitializerSrlStmts(NdTemplateRepositorySrlStmt[])
   */
  public void setInitializerSrlStmts (NdTemplateRepositorySrlStmt[] _stmts) {}



  //==========================================================
  // Methods overridden from java.lang.Object.
  //==========================================================

  //----------------------------------------------------------
  public String toString () {
    StringBuffer sb = new StringBuffer();
    // Without initializers this gives "a is a T.". When parseStmts returns an array, it gives "a
    // is a T initially {", one statement per line, then "}.". For example, statements s1 and s2
    // produce "a is a T initially {\ns1\ns2\n}.".
    sb.append (getAssigneeSrlExpr().toString());
    sb.append (" is a ");
    sb.append (getSrlGenericType().toString());

    NdTemplateRepositorySrlStmt[] initializerStmts = getInitializerSrlStmts();
    if (initializerStmts != null) {
      sb.append (" initially {\n");
      for (int ndx = 0; ndx < initializerStmts.length; ndx++) {
        sb.append (initializerStmts[ndx].toString());
        sb.append ('\n');
      }
      sb.append ('}');
    }

    // The closing period is added in both forms, after the type or after the brace.
    sb.append ('.');
    return sb.toString();
  } // InstantiationAssignment#toString()


  //----------------------------------------------------------
  public boolean equals (Object _that) {
    if (_that == null) return false;
    if (!(_that instanceof InstantiationAssignment)) return false;

    InstantiationAssignment that = (InstantiationAssignment) _that;

    // The parts are compared in the order assignee, type, initializers, and the first mismatch
    // returns false without parsing the rest.
    if (!getAssigneeSrlExpr().equals (that.getAssigneeSrlExpr())) return false;
    if (!getSrlGenericType().equals (that.getSrlGenericType())) return false;

    NdTemplateRepositorySrlStmt[] stmts = getInitializerSrlStmts();
    NdTemplateRepositorySrlStmt[] thatStmts = that.getInitializerSrlStmts();
    // The initializer arrays are passed to arraysEqual as parsed, so a null result on either side
    // is handled there.
    if (!arraysEqual (stmts, thatStmts)) return false;

    return true;
  } // InstantiationAssignment#equals(Object)


} // class InstantiationAssignment
