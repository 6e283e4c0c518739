/*
 * Ruleset item that wraps a property event rule. The constructor hands the parent to
 * AbstractRulesetItem and builds a PropertyEventRule from the content. Every getter, as well as
 * toString and equals, forwards to that delegate.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class PropertyEventRuleItem extends AbstractRulesetItem
    implements NdTemplateRepositorySrlPropertyEventRuleRulesetItem {

  /**
   * Created once in the constructor; it holds all the rule data this item reports, while the
   * parent goes to the superclass.
   */
  private PropertyEventRule propertyEventDelegate;

  PropertyEventRuleItem(NdNamedContent content, NdTemplateRepositorySrlRulesetEntity parent) {
    super(parent);
    // The content is not stored in this object; only the delegate reads it.
    propertyEventDelegate = new PropertyEventRule(content);
  }

  public String getClassName() {
    return propertyEventDelegate.getClassName();
  }
  
  public String getComment() {
    return propertyEventDelegate.getComment();
  }
  
  public  int getEventType() {
    return propertyEventDelegate.getEventType();
  }
  
  public String getName() {
    return propertyEventDelegate.getName();
  }
  
  public String getFunctionalExecutionMode() {
    return propertyEventDelegate.getFunctionalExecutionMode();
  }
  
  public NdTemplateRepositorySrlStmt[] getBodySrlStmts() {
    return propertyEventDelegate.getBodySrlStmts();
  }
  
  public String getPropertyName() {
    return propertyEventDelegate.getPropertyName();
  }
  
  public void setClassName(String s) {

  }

  public void setComment(String s) {

  }

  public void setEventType(int event) {

  }

  public void setName(String s) {

  }

  public void setFunctionalExecutionMode(String m) {

  }

  public void setBodySrlStmts(NdTemplateRepositorySrlStmt[] stmts) {

  }

  public void setPropertyName(String s) {

  }
  
  public String toString() {
    return propertyEventDelegate.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o || !(o instanceof PropertyEventRuleItem)) {
      return false;
    }
    PropertyEventRuleItem y = (PropertyEventRuleItem) o;
    // Only the delegates are compared, so the parent ruleset plays no part, and equal rules under
    // different rulesets make equal items.
    return propertyEventDelegate.equals(y.propertyEventDelegate);
  }
}
