package com.quarilix.verifier.cfa;

/* This is a witness interface to the fact that a certain rule is in
 * an action's scope, and pinpoints the action with the rule's
 * consequent labeled as the consequent.
 */
public interface NdRuleMutableModel extends NdRuleModel {
    
    /** This sets the rules referenced in the rule's consequent. */
    public void setDependentRules(NdRuleModel[] deps);

}
