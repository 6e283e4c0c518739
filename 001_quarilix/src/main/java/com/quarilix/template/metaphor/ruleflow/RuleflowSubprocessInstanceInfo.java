/*
 * Same shape as RuleflowSubprocessInfo but extends the subprocess instance info type. It keeps the
 * subprocess content and passes the parent flow to the superclass.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;

public class RuleflowSubprocessInstanceInfo
        extends NdFlowSubprocessInstanceInfo
        implements FlowItemSource
{

    // INSTANCE ATTRIBUTES

    private NdPromFlowSubprocessContent subprocessContent;

    // CONSTRUCTORS

    RuleflowSubprocessInstanceInfo(NdPromFlowSubprocessContent subprocessContent,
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
        // The stored subprocess content, typed as general flow-item content to satisfy
        // FlowItemSource.
        return subprocessContent;
    }

}
