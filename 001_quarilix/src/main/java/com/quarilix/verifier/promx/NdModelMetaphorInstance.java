package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;

/**
 * Describes a metaphor instance model.
 */
public interface NdModelMetaphorInstance extends NdPromEntityNode
{
    /**
     * Type of the decision tree instance.
     */
    public static final int TYPE_DECISION_TREE = 12;
    
    /**
     * Type of the decision graph instance.
     */
    public static final int TYPE_DECISION_GRAPH = 14;
    
    /**
     * Type of the decision table instance.
     */
    public static final int TYPE_DECISION_TABLE = 11;
    
    /**
     * Type of the score model instance.
     */
    public static final int TYPE_SCORE_MODEL = 13;
    
    /**
     * Retrieve the type of the metaphor instance.
     * @return the type of the metaphor instance
     * @see #TYPE_DECISION_GRAPH
     * @see #TYPE_DECISION_TREE
     * @see #TYPE_DECISION_TABLE
     * @see #TYPE_SCORE_MODEL
     */
    public int getType();
    
    /**
     * Retrieve the name of the metaphor instance.
     * @return the name of the metaphor instance
     */
    public String getName();
    
    /**
     * Retrieve the ruleset containing the given metaphor instance.
     * @return the ruleset containing the given metaphor instance.
     */
    public NdPromSrlRuleset getImplementation();
}
