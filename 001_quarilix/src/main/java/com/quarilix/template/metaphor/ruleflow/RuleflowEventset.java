/*
 * Eventset entity whose event names come from its repository content: each event's name content is
 * collected, then rendered to text.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;

public class RuleflowEventset extends RuleflowFlowEntity
        implements NdMetaphorFlowEventset
{

    // CONSTRUCTOR

    public RuleflowEventset(NdPromFlowEventsetContent eventsetContent)
    {
        super(eventsetContent);
    }

    // CONTENT ACCESS

    /**
     * @see com.quarilix.template.metaphor.ruleflow.NdMetaphorFlowEventset#getEventObjects()
     */
    public String[] getEventObjects()
    {
        // One name per event, in the same order; an eventset with no events gives an empty array.
        NdPromTextContent[] eventNameContents = getEventNameContents();
        String[] eventNames = new String[eventNameContents.length];

        for (int i = 0; i < eventNameContents.length; i++)
        {
            eventNames[i] = RuleflowImpl.generateText(eventNameContents[i]);
        }

        return eventNames;
    }

    public NdPromTextContent[] getEventNameContents()
    {
        NdPromFlowEventContent[] eventContents =
                getEventsetContent().getFlowEventContents();
        NdPromTextContent[] eventNameContents =
                new NdPromTextContent[eventContents.length];

        for (int i = 0; i < eventContents.length; i++)
        {
            eventNameContents[i] = eventContents[i].getNameContent();
        }

        return eventNameContents;
    }

    public NdPromFlowEventsetContent getEventsetContent()
    {
        // The cast holds because the only constructor takes eventset content, and the superclass
        // sets its content only in its constructor.
        return (NdPromFlowEventsetContent)getContent();
    }
}
