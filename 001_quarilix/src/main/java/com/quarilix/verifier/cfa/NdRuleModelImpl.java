package com.quarilix.verifier.cfa;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdStateTraverserPromSymbolTable;
import com.quarilix.verifier.util.NdLattice;
import com.quarilix.verifier.util.NdNDimLattice;

/**
 * This is a witness class to the fact that a certain rule is in
 * an action's scope, and pinpoints the action with the rule's
 * consequent labeled as the consequent.
 */
public class NdRuleModelImpl extends NdBranchAnnotationImpl implements NdRuleMutableModel, Comparable
{
    /**
     * Keys into the annotation's attribute map. They are shared by the constructor and the
     * getters.
     */
    private static final String CONSTANTNESS_KEY = "Constantness";
    private static final String MONOTONICITY_KEY = "Monotonicity";
    private static final String DEPENDENTS_KEY = "Dependents";    

    public NdRuleModelImpl(final NdTopLevelPredicate condition,
                               final NdPromAstNode actionAst,
                               final NdLattice consequentRelevance,
                               final boolean isTruePart)
    {
        super(false, actionAst);
        NdAssert.assertNotNull(condition);
        NdAssert.assertNotNull(consequentRelevance);

        put("Condition", condition);
        // getConsequentFactConstantness casts this entry to NdNDimLattice, so the lattice passed
        // in must clone to that type.
        put(CONSTANTNESS_KEY, consequentRelevance.clone());
        put("IsTruePart", NdConstantLogical.fromBoolean(isTruePart));
        // The container node is recorded only when the condition's vertex lies in a functional
        // scope.
        if (condition.getVertex().getFunctionalScope() != null)
            put("CONTAINER_NODE", condition.getVertex().getFunctionalScope().getContainerNode());
        // getDisplayName reads the "Condition" entry, so the condition must be stored before this
        // line.
        put("DISPLAY_NAME", getDisplayName());
        put("label", getDisplayName());
    }

    public int compareTo(Object other)
    {
        // Orders by rule name only, so the true and false parts of one rule compare as 0. The
        // other object must be an NdRuleModel.
        return this.getName().compareTo(((NdRuleModel)other).getName());
    }

    /** This returns the antecedent predicate for the rule */
	public NdTopLevelPredicate getAntecedent()
	{
		return (NdTopLevelPredicate)get("Condition");
	}
	
    /** This returns a lattice that relates a node to a data field that it modifies*/
    public NdNDimLattice getConsequentFactConstantness()
    {
        return (NdNDimLattice)get(CONSTANTNESS_KEY);
    }
    
    /** This returns a lattice that relates a node to a data field that it modifies*/
    public NdNDimLattice getConsequentFactMonotony()
    {
        return (NdNDimLattice)get(MONOTONICITY_KEY);
    }    
    
    /** This returns whether the rule represents a Pattern definition */
    public boolean isPattern()
    {
        return false;
    }
    
    
    public boolean isTruePart()
    {
        return NdConstantLogical.trueValue == get("IsTruePart");
    }

    /** This sets the rules referenced in the rule's consequent. */
    public void setDependentRules(NdRuleModel[] dependentRules)
    {
        NdAssert.assertNotNull(dependentRules);
        put(DEPENDENTS_KEY, dependentRules);
    }
    
    /** This lists all rules referenced in the rule's consequent. It does not list nested rules. */
    public NdRuleModel[] getDependentRules()
    {
        // Returns null until setDependentRules is called.
        return (NdRuleModel[]) get(DEPENDENTS_KEY);
    }
    
    /** This indicates whether the rule has any dependencies that may "propagate local knowledge to other rules" */
    public boolean hasDependentRules()
    {
        NdRuleModel[] arrayAns = getDependentRules();
        // No dependents is treated the same whether the array is unset or empty.
        return arrayAns != null && arrayAns.length > 0;
    }

    /** This returns this annotation's arbitrary-context syntactic AST token */
	public NdExternalAstNode getAstToken()
    {
        return getAntecedent().getExternalAstNode();
    }

    /** This returns the name of the rule from the source */
    public String getName()
    {
        return getAntecedent().getName();
    }
    
    /** This returns the display name of the rule from the source */
    public String getDisplayName()
    {
        return getAntecedent().getLabel();
    }
    
    /** This returns a slot accessor */
    public long getTypeTagSlot()
    {
        NdPromAstNode tok = (NdPromAstNode) getAntecedent().getExternalAstNode();
        // Returns -1 when the antecedent has no AST node.
        return (tok != null) ? tok.getId() : -1L;
    }
    
    /** This returns a Rule tag name slot accessor */
    public String getTypeTagNameSlot()
    {
        String tag;
        
        // Decision DAG nodes take a fixed entry of the token label table instead of their own AST
        // label.
        if (this.get("IS_DECISION_DAG_NODE") != null)
            return NdStateTraverserPromSymbolTable.TOKEN_LABELS[97];
        else {
            NdPromAstNode tok = (NdPromAstNode) getAntecedent().getExternalAstNode();
            tag = (tok != null) ? tok.getLabel() : null;
        }
        return tag;
    }
    
    /** This returns a standard attribute of the Node object */
    public Object getSlot(final String slotName)
    {
        // Only "name" is answered here, from the antecedent's rule name; every other slot goes to
        // the superclass.
        if (slotName.equals("name"))
            return this.getName();
        return super.getSlot(slotName);
    }
    
    /** This returns whether an object is the same as this one */
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        else if (!(other instanceof NdRuleModelImpl))
            return false;
        else  {
            // Two models are equal when they share the same AST token object and the same true or
            // false part.
            boolean eq = getAstToken() == ((NdFact)other).getAstToken();
            if (eq)
                eq = isTruePart() == ((NdRuleModelImpl)other).isTruePart();
            return eq;
        }
    }

	public int hashCode()
	{
        // Hashes on the AST token alone, which equal models share, so it agrees with equals.
        // Models without a token hash to -1.
        int ans = -1;
        NdPromAstNode ast = (NdPromAstNode) getAstToken();
        if (ast != null)
            ans = ast.hashCode();
        return ans;
	}

	/** This returns a textual representation of the fact */
    public String toString()
    {
		StringBuffer buf = new StringBuffer();
        
        buf.append(this.getDisplayName());
		buf.append(": ").append(getAntecedent());
		return buf.toString();
	}
}
