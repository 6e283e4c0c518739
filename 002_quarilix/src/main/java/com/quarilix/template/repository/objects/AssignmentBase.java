package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * Base class for assignment implementations such as
 * {@link InstantiationAssignment}.
 * 
 */
abstract class AssignmentBase extends SrlObjectBase {

  //----------------------------------------------------------
  AssignmentBase (NdNamedContent _content) {
    super (_content);
  } // AssignmentBase#AssignmentBase(NdNamedContent)


  //----------------------------------------------------------
  /**
   * Returns the expression assigned to, parsed from the first element.
   */
  public NdTemplateRepositorySrlExpr getAssigneeSrlExpr () {
    NdTemplateRepositorySrlExpr result = null;
    // Requires at least one child element. The first is always taken as the assignee, and
    // subclasses' toString and equals rely on that.
    NdNamedContent assignee = (NdNamedContent) getContent().getElementAt (0);

    result = parseExpr (assignee);

    return result;
  } // AssignmentBase#getAssigneeSrlExpr()


  //----------------------------------------------------------
  public void setAssigneeSrlExpr (NdTemplateRepositorySrlExpr _srlExpr) {
  } // AssignmentBase#setAssigneeSrlExpr(NdTemplateRepositorySrlExpr)


} // class AssignmentBase
