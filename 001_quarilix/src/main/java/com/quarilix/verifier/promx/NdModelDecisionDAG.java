package com.quarilix.verifier.promx;

import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.test.NdAssert;

/**
 * This class represents a decision DAG metaphor instance.
 */
public abstract class NdModelDecisionDAG implements NdModelMetaphorInstance
{
    /**
     * The child nodes.
     */
    private final NdPromEntityNode[] children;
    
    /**
     * The decision graph metaphor model.
     */
    private final NdGraphMetaphorModel metaphorInstance;
    
    /**
     * Constructor.
     * @param instance graph metaphor model associated with this node
     * @param impl ruleset node
     */
    public NdModelDecisionDAG(
        final NdGraphMetaphorModel instance,
        final NdPromSrlRuleset impl)
    {
        NdAssert.assertNotNull(impl);
        NdAssert.assertNotNull(instance);
        
        // The ruleset is the only child, so index 0 always holds it. getParent and
        // getImplementation both read that slot, and the cast in getImplementation holds because
        // only a ruleset is ever stored there.
        this.children = new NdPromEntityNode[] { impl };
        this.metaphorInstance = instance;
    }
    
    /**
     * @see NdPromEntityNode#getParent()
     */
    public NdPromEntityNode getParent()
    {
        // This node reports the ruleset's parent as its own parent, so it takes the ruleset's
        // place in the tree and the ruleset sits beneath it.
        return this.children[0].getParent();
    }

    /**
     * @see NdPromEntityNode#getChildren()
     */
    public NdPromEntityNode[] getChildren()
    {
        return this.children;
    }

    /**
     * @see NdModelMetaphorInstance#getImplementation()
     */
    public NdPromSrlRuleset getImplementation()
    {
        return (NdPromSrlRuleset)this.children[0];
    }

    /**
     * @see NdModelMetaphorInstance#getType()
     */
    public abstract int getType();

    /**
     * @see NdModelMetaphorInstance#getName()
     */
    public String getName()
    {
        return this.metaphorInstance.getMetaphorName();
    }
    
    /**
     * Retrieves the instance associated with this node.
     * 
     * @return graph metaphor instance
     */
    public NdGraphMetaphorModel getMetaphorInstance()
    {
        return this.metaphorInstance;
    }
    
    /**
     * Retrieve the root node of this DAG model.
     * 
     * @return root node of DAG
     */
    public abstract NdDAGNode getRootNode();
}
