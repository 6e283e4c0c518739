/*
 * Ruleset item that wraps a rule. The constructor gives the parent to AbstractRulesetItem and
 * builds a Rule from the content. Comment, execution mode, name, priority, body, temporal
 * constraints, toString and equals all forward to that delegate.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class RulesetRuleItem extends AbstractRulesetItem
    implements NdTemplateRepositorySrlRuleRulesetItem {

  /**
   * Created once in the constructor, it holds all the rule data this item reports; the parent is
   * kept by the superclass.
   */
  private Rule ruleDelegate;

  RulesetRuleItem(NdNamedContent content, NdTemplateRepositorySrlRulesetEntity parent) {
    super(parent);
    // The content is passed only to the delegate and is not stored in this object.
    ruleDelegate = new Rule(content);
  }
  
  public String getComment() {
    return ruleDelegate.getComment();
  }
  
  public String getExecutionMode() {
    return ruleDelegate.getExecutionMode();
  }
  
  public String getName() {
    return ruleDelegate.getName();
  }
  
  public NdTemplateRepositorySrlPriority getSrlPriority() {
    return ruleDelegate.getSrlPriority();
  }
  
  public NdTemplateRepositorySrlRuleBody getSrlRuleBody() {
    return ruleDelegate.getSrlRuleBody();
  }
  
  public NdTemplateRepositorySrlTemporalConstraints getSrlTemporalConstraints() {
    return ruleDelegate.getSrlTemporalConstraints();
  }
  
  public void setComment(String s) {

  }

  public void setExecutionMode(String mode) {

  }

  public void setName(String s) {

  }

  public void setSrlPriority(NdTemplateRepositorySrlPriority priority) {

  }

  public void setSrlRuleBody(NdTemplateRepositorySrlRuleBody body) {

  }

  public void setSrlTemporalConstraints(NdTemplateRepositorySrlTemporalConstraints constraints) {

  }
  
  public String toString() {
    return ruleDelegate.toString();
  }
  
  public boolean equals(Object o) {
    if (null == o || !(o instanceof RulesetRuleItem)) {
      return false;
    }
    RulesetRuleItem jn = (RulesetRuleItem) o;
    // Only the delegates are compared, so the parent ruleset does not affect equality; equal rules
    // under different rulesets give equal items.
    return ruleDelegate.equals(jn.ruleDelegate);
  }
}
