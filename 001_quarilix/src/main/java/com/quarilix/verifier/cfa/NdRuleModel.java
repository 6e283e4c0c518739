package com.quarilix.verifier.cfa;

import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.util.NdNDimLattice;

/* This is a witness interface to the fact that a certain rule is in
 * an action's scope, and pinpoints the action with the rule's
 * consequent labeled as the consequent.
 */
public interface NdRuleModel extends NdBranchAnnotation 
{
    /** This returns the antecedent predicate for the rule */
	public NdTopLevelPredicate getAntecedent();
	
    /** This returns the action expression for the rule, when applicable */
    public NdPromAstNode getActionAst();
    
    /** This returns a lattice that relates a node to a data field that it modifies*/
    public NdNDimLattice getConsequentFactConstantness();
    
    /** This returns a lattice that relates a node to a data field that it modifies*/
    public NdNDimLattice getConsequentFactMonotony();
    
    /** This lists all rules referenced in the rule's consequent. It does not list nested rules. */
    public NdRuleModel[] getDependentRules();
    
    /** This indicates whether the rule has any dependencies that may "propagate local knowledge to other rules" */
    public boolean hasDependentRules();

    /** This explains whether this rule is used for pattern matching or not. It returns false if it isn't
     * We do not state whether the use of the rule is a top-level antecedent or a condition of another rule.
     * @return true if the rule has some use as a pattern.
     */
    public boolean isPattern();
    
    /** This return the name of rule from its AST node  */
    public String getName();
    
    /** This return the display name of rule */
    public String getDisplayName();
    
}
