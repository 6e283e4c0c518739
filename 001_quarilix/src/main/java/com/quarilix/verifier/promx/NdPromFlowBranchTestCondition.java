package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;

/**
 * Defines a prom flow branch test condition node.
 */
public class NdPromFlowBranchTestCondition implements NdPromNamed
{
    /**
     * The test condition.
     */
    private final NdPromFlowTest testCondition;
    
    /**
     * The name of this 'decide' branch test.
     */
    private final String name;

    /**
     * Constructor.
     * 
     * @param test flow test
     * @param name name of this 'decide' branch test
     */
    public NdPromFlowBranchTestCondition(
        final NdPromFlowTest test,
        final String name)
    {
        // Neither argument is checked. A null name makes getName and toString return null.
        this.testCondition = test;
        this.name = name;
    }
    
    /**
     * Retrieves the associated test condition.
     * 
     * @return test condition
     */
    public NdPromFlowTest getTestCondition()
    {
        return this.testCondition;
    }
    
    /**
     * @see NdPromNamed#getName()
     */
    public String getName()
    {
        return this.name;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // The bare name is returned, so the branch prints as its name wherever it is shown.
        return this.name;
    }
}
