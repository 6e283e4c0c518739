/*
 * Decision tree node that takes its parent from the first of its inherited input nodes, adding its
 * own marker slot.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.util.NdLattice;

public class    
NdDecisionTreeNodeModelImpl
extends
    NdDecisionDAGNodeModelImpl
implements
    NdDecisionTreeNodeModel
    
{
    public String getLabel()
    {
        return (String) this.get("label");
    }
    
    public NdTopLevelPredicate getCondition()
    {
        return super.getAntecedent();
    }
    
    public 
    NdDecisionTreeNodeModelImpl(
        final NdTopLevelPredicate   antecedent, 
        final NdPromAstNode         actionAst, 
        final NdLattice             baseFacts, 
        boolean                     isWeakFlow
        )
    {
        super(antecedent, actionAst, baseFacts, isWeakFlow);
        
        // Runs after the DAG constructor, so a tree node has both markers.
        this.put("IS_DECISION_TREE_NODE", NdConstantLogical.trueValue);
    }
    
    /**
     * Returns null when no inputs are set; setInputNodes rejects empty arrays, so index 0 exists
     * whenever inputs were set that way.
     */
    public NdDecisionTreeNodeModel getParent()
    {
        NdDecisionTreeNodeModel parentNode;
        NdDecisionDAGNodeModel[] inputNodes;
        
        parentNode = null;
        
        inputNodes = this.getInputNodes();
        if( inputNodes == null )
        {
            parentNode = null;
        }
        else
        {
            // The cast requires the first input to be a tree node; a plain DAG node here throws
            // ClassCastException.
            parentNode = (NdDecisionTreeNodeModel) inputNodes[0];
        }
        
        return parentNode;
    }
}
