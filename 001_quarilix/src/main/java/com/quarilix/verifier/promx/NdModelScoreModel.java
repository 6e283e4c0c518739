package com.quarilix.verifier.promx;

import com.quarilix.template.metaphor.scoremodel.NdScoreModelModel;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.test.NdAssert;

/**
 * This class represents .sco score model.
 */
public class NdModelScoreModel implements NdModelMetaphorInstance
{
    /**
     * The child nodes.
     */
    private final NdPromEntityNode[] children;
    
    /**
     * The score model instance.
     */
    private final NdScoreModelModel model;
    
    /**
     * @see NdPromEntityNode#getParent()
     */
    public NdPromEntityNode getParent()
    {
        // The parent is the ruleset's parent, so the score model takes the ruleset's place and the
        // ruleset becomes its only child.
        return this.children[0].getParent();
    }
    
    /**
     * Constructor.
     * 
     * @param instance score model instance
     * @param impl ruleset node
     */
    public NdModelScoreModel(
        final NdScoreModelModel instance,
        final NdPromSrlRuleset impl)
    {
        NdAssert.assertNotNull(impl);
        NdAssert.assertNotNull(instance);
        
        // This array is returned as is by getChildren. Index 0 must stay the ruleset, or the cast
        // in getImplementation fails.
        this.children = new NdPromEntityNode[] { impl };
        this.model = instance;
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
        return TYPE_SCORE_MODEL;
    }

    /**
     * @see NdModelMetaphorInstance#getImplementation()
     */
    public NdPromSrlRuleset getImplementation()
    {
        // The cast holds because the constructor only stores an NdPromSrlRuleset at index 0.
        return (NdPromSrlRuleset)this.children[0];
    }

    /**
     * @see NdModelMetaphorInstance#getName()
     */
    public String getName()
    {
        return this.model.getMetaphorName();
    }

}
