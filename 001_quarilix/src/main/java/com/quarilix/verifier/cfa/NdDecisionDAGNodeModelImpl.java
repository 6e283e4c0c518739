/*
 * Decision DAG node built on the rule model, which keeps the label, the input nodes and a marker
 * in the annotation's slots. Its condition is the rule's antecedent, and its display name and type
 * tag both use the fixed index 97.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdStateTraverserPromSymbolTable;
import com.quarilix.verifier.util.NdLattice;

public class    
NdDecisionDAGNodeModelImpl
extends
    NdRuleModelImpl
implements
    NdDecisionDAGNodeModel
    
{
    /**
     * Read from the "label" slot, so it returns null until something stores a value under that
     * key.
     */
    public String getLabel()
    {
        return (String) this.get("label");
    }
    
    /**
     * Same predicate the rule model holds as its antecedent.
     */
    public NdTopLevelPredicate getCondition()
    {
        return super.getAntecedent();
    }
    
    public 
    NdDecisionDAGNodeModelImpl(
        final NdTopLevelPredicate   antecedent, 
        final NdPromAstNode         actionAst, 
        final NdLattice             baseFacts, 
        boolean                     isWeakFlow
        )
    {
	    super(antecedent, actionAst, baseFacts, isWeakFlow);
	    // Marker slot for DAG nodes; the tree subclass adds its own marker on top of this one.
	    this.put("IS_DECISION_DAG_NODE", NdConstantLogical.trueValue);
    }
    
    public String getDisplayName()
    {
	    // Combines the label at index 97 with the quoted antecedent name; a null antecedent would
	    // fail here.
	    return new StringBuffer().
	                append(NdStateTraverserPromSymbolTable.TOKEN_LABELS[97]).
	                append(" '").append(this.getAntecedent().getName()).append("'").toString();
	}
    
    /**
     * Ignores the action AST and always returns 97, the same index used for the label in
     * getDisplayName.
     */
    public long getTypeTagSlot()
    {
        return 97;
    }
    
    /**
     * Rejects null and empty arrays and stores the array itself, not a copy.
     */
    public void setInputNodes(NdDecisionDAGNodeModel[] inputNodes)
    {
        NdAssert.assertNotNull(inputNodes);
        NdAssert.assertTrue(inputNodes.length > 0);
        this.put("NODE_INPUTS", inputNodes);
    }
    /**
     * Returns null until setInputNodes has been called.
     */
    public NdDecisionDAGNodeModel[] getInputNodes()
    {
        return (NdDecisionDAGNodeModel[]) this.get("NODE_INPUTS");
    }
}
