package com.quarilix.verifier.promx;

import com.quarilix.template.metaphor.dectree.NdDecTreeModel;
import com.quarilix.template.metaphor.dectree.NdDecTreePath;
import com.quarilix.template.metaphor.dectree.NdDecTreePathNode;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;

/**
 * This class represents .dec decision tree.
 */
public class NdModelDecisionTree extends NdModelDecisionDAG
{
    /**
     * Constructor.
     * 
     * @param instance graph metaphor instance
     * @param impl associated ruleset
     */
    public NdModelDecisionTree(
        final NdDecTreeModel instance,
        final NdPromSrlRuleset impl)
    {
        super((NdGraphMetaphorModel) instance, impl);
    }

    /**
     * @see NdModelDecisionDAG#getParent()
     */
    public NdPromEntityNode getParent()
    {
        // This gives the same result as the inherited getParent: the parent of the ruleset, which
        // is held as the only child.
        return this.getChildren()[0].getParent();
    }
    
    /**
     * @see NdModelMetaphorInstance#getType()
     */
    public int getType()
    {
        return TYPE_DECISION_TREE;
    }
    
    /**
     * @see NdModelDecisionDAG#getRootNode()
     */
    public NdDAGNode getRootNode()
    {
        // The cast back to the tree model holds because the constructor only accepts an
        // NdDecTreeModel.
        return ((NdDecTreeModel) this.getMetaphorInstance()).getRootNode();
    }
    
    /**
     * Retrieve the label for the given node's incoming link.
     * 
     * @param node the node
     * @return the label for the node's incoming link
     */
    public String getNodeLabel(NdDecTreePathNode node)
    {
        NdDecTreeModel treeModel =
            (NdDecTreeModel) this.getMetaphorInstance();
        // The label is looked up by a path built from this one node, not by the node itself.
        return treeModel.getIncomingLinkLabel(new NdDecTreePath(node));
    }
}
