/*
 * Read-only assignment statement over a content node whose second element holds the assigned
 * expression. The assignee comes from the inherited getter, and printing and equality combine both
 * sides.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class SrlAssignmentImpl extends AssignmentBase implements NdTemplateRepositorySrlAssignment {
  SrlAssignmentImpl (NdNamedContent content) {
    super (content);
  }

  // content

  public NdTemplateRepositorySrlExpr getSrlExpr() {
    // Element 1 is parsed again on every call, so each call builds a new expression object.
    return parseExpr ((NdNamedContent)getContent().getElementAt(1));
  }

  // unsupported methods

  public void setSrlExpr (NdTemplateRepositorySrlExpr object) {
    // unsupported
  }

  // printing

  public String toString() {
    // Prints as target = value followed by a period, for example "x = 5.".
    return getAssigneeSrlExpr().toString() + " = " + getSrlExpr().toString() + ".";
  }

  public boolean equals(Object o) {
    if (o == null || (!(o instanceof SrlAssignmentImpl)))
      return false;
    SrlAssignmentImpl other = (SrlAssignmentImpl)o;
    if (!(getAssigneeSrlExpr().equals (other.getAssigneeSrlExpr()) &&
          getSrlExpr().equals (other.getSrlExpr())))
      return false;
    return true;
  }
}
