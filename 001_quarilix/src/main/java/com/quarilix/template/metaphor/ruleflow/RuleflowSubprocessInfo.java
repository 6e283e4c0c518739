/*
 * Subprocess info that keeps the repository subprocess content it was built from and passes the
 * parent flow to the superclass.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;

public class RuleflowSubprocessInfo extends NdFlowSubprocessInfo
        implements FlowItemSource
{

    // INSTANCE ATTRIBUTES

    private NdPromFlowSubprocessContent subprocessContent;

    // CONSTRUCTORS

    RuleflowSubprocessInfo(NdPromFlowSubprocessContent subprocessContent,
            NdFlowInfo parentFlow)
    {
        super(parentFlow);

        this.subprocessContent = subprocessContent;
    }

    // GETTERS

    public NdPromFlowSubprocessContent getSubprocessContent()
    {
        return subprocessContent;
    }

    public NdPromFlowFlowItemContent getFlowItemContent()
    {
        // Returns the stored subprocess content under the general flow-item type that
        // FlowItemSource asks for.
        return subprocessContent;
    }
}
