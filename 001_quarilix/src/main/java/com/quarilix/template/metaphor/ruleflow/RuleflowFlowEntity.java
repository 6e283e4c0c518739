/*
 * Base for flow entities backed by repository flow-item content. Name and comment are rendered to
 * text from that content on each call, and the parent flow is attached after construction.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;

public abstract class RuleflowFlowEntity
        implements NdMetaphorFlowEntity
{

    // INSTANCE ATTRIBUTES

    private NdMetaphorFlow parentFlow;
    private NdPromFlowFlowItemContent content;

    // CONSTRUCTOR

    protected RuleflowFlowEntity(NdPromFlowFlowItemContent content)
    {
        this.content = content;
    }

    // INTERFACE METHODS

    public String getComment()
    {
        return RuleflowImpl.generateText(getCommentContent());
    }

    public NdPromTextContent getCommentContent()
    {
        return getContent().getCommentContent();
    }

    public String getName()
    {
        return RuleflowImpl.generateText(getNameContent());
    }

    public NdPromTextContent getNameContent()
    {
        return getContent().getNameContent();
    }

    public NdMetaphorFlow getParentFlow()
    {
        return parentFlow;
    }

    void setParentFlow(NdMetaphorFlow parentFlow)
    {
        // Package-private, so only code in this package links an entity to its flow; until then
        // getParentFlow returns null.
        this.parentFlow = parentFlow;
    }

    // CONTENT ACCESS (NON-INTERFACE)

    /**
     * @return FlowItem content for this FlowItem
     */
    public NdPromFlowFlowItemContent getContent()
    {
        return content;
    }
}
