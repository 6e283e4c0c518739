/*
 * Adapts repository decision-branch content to the decision-branch interface. The branch's flow is
 * wrapped once at construction, and the test is rendered to text on each request.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;

public class RuleflowDecisionBranch implements NdMetaphorFlowDecisionBranch
{

    // INSTANCE ATTRIBUTES

    private NdPromFlowDecisionBranchContent branchContent;
    /**
     * Null until setContainingDecision is called; the constructor leaves it unset.
     */
    private NdMetaphorFlowDecision containingDecision;
    private NdMetaphorFlow flow;

    // CONSTRUCTOR

    public RuleflowDecisionBranch(NdPromFlowDecisionBranchContent branchContent)
    {
        this.branchContent = branchContent;
        // FlowImpl is given this branch along with the flow content, so the wrapped flow is tied
        // to its owning branch.
        this.flow =
                new FlowImpl(this.branchContent.getFlowFlowContent(), this);
    }

    // INTERFACE METHODS

    public NdMetaphorFlow getFlow()
    {
        return flow;
    }

    public String getTest()
    {
        return RuleflowImpl.generateText(getTestContent());
    }

    public NdPromTextContent getTestContent()
    {
        return branchContent.getFlowTestContent();
    }

    // CONTENT-ACCESS (NON-INTERFACE)

    /**
     * @return DecisionBranch content for this DecisionBranch
     */
    public NdPromFlowDecisionBranchContent getBranchContent()
    {
        return branchContent;
    }

    public NdMetaphorFlowDecision getContainingFlowDecision()
    {
        return containingDecision;
    }

    void setContainingDecision(NdMetaphorFlowDecision decision)
    {
        containingDecision = decision;
    }
}
