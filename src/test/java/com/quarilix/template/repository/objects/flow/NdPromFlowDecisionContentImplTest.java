/*
 * Checks that a decision record whose last test has no flow after it yields only the branches that
 * pair a test with a following flow.
 */
package com.quarilix.template.repository.objects.flow;

import static org.junit.Assert.assertEquals;

import com.quarilix.template.engine.NdNamedContent;

import org.junit.Test;

/**
 * A decision's branches are read from its record: each "test" with the flow after it.
 */
public class NdPromFlowDecisionContentImplTest {

    @Test
    public void trailingTestWithoutFlowIsNoBranch() {
        // The children are name, test, flow, test: the first test and the flow form one branch,
        // and the last test stands alone.
        NdNamedContent record = new NdNamedContent("decision");
        record.addNamedContent(new NdNamedContent("name"));
        record.addNamedContent(new NdNamedContent("test"));
        record.addNamedContent(new NdNamedContent("flow"));
        record.addNamedContent(new NdNamedContent("test"));

        NdPromFlowDecisionContentImpl decision = new NdPromFlowDecisionContentImpl(record, null);

        // One branch, not two: the unpaired trailing test gives no branch with an empty flow.
        assertEquals(1, decision.getFlowGenericDecisionBranchContents().length);
    }
}
