package com.quarilix.verifier.promx;

import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.test.NdAssert;

/**
 * This class represents .dtb decision table.
 */
public class NdModelDecisionTable implements NdModelMetaphorInstance
{
    /**
     * The child nodes.
     */
    private final NdPromEntityNode[] children;
    
    /**
     * The decision table instance.
     */
    private final NdDecTableModel instance;
    
    /**
     * @see NdPromEntityNode#getParent()
     */
    public NdPromEntityNode getParent()
    {
        // The parent is the ruleset's parent, so the table takes the ruleset's place and the
        // ruleset becomes its only child.
        return this.children[0].getParent();
    }
    
    /**
     * Constructor.
     * @param instance decision table instance
     * @param impl ruleset node
     */
    public NdModelDecisionTable(
        final NdDecTableModel instance,
        final NdPromSrlRuleset impl)
    {
        NdAssert.assertNotNull(impl);
        NdAssert.assertNotNull(instance);
        
        // getChildren hands out this same array, not a copy. Writing into it would change what
        // getParent and getImplementation return.
        this.children = new NdPromEntityNode[] { impl };
        this.instance = instance;
    }

    /**
     * @see NdModelMetaphorInstance#getImplementation()
     */
    public NdPromSrlRuleset getImplementation()
    {
        // The cast holds because the constructor only ever stores an NdPromSrlRuleset at index 0.
        return (NdPromSrlRuleset)this.children[0];
    }

    /**
     * Retrieves the instance associated with this node.
     * 
     * @return decision table metaphor instance
     */
    public NdDecTableModel getInstance()
    {
        return this.instance;
    }
    
    /**
     * @see NdPromEntityNode#getChildren()
     */
    public NdPromEntityNode[] getChildren()
    {
        return this.children;
    }

    /**
     * @see NdModelMetaphorInstance#getType()
     */
    public int getType()
    {
        return TYPE_DECISION_TABLE;
    }

    /**
     * @see NdModelMetaphorInstance#getName()
     */
    public String getName()
    {
        return this.instance.getMetaphorName();
    }
}
