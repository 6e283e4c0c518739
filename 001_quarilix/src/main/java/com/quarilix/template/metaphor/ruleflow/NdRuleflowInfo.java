/*
 * Holds a ruleflow's name, comment and flow, which are read from and written to one text that
 * joins the three parts with a fixed separator.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

public class NdRuleflowInfo implements
        NdMetaphorRuleflow,
        NdHmiSerializableType
{

    // CLASS ATTRIBUTES

    private static final String SEPARATOR = "__NdRuleflowInfo__";

    // INSTANCE ATTRIBUTES

    String ruleflowName;
    String comment;
    NdFlowInfo flowInfo;

    // CONSTRUCTOR

    NdRuleflowInfo()
    {

    }

    public NdRuleflowInfo(String serializedText)
    {
        parseFields(serializedText);
    }

    // GETTERS

    public String getComment()
    {
        return comment;
    }

    public String getName()
    {
        return ruleflowName;
    }

    public NdMetaphorFlow getFlow()
    {
        return flowInfo;
    }

    // SERIALIZATION

    private void parseFields(String serializedValue)
    {
        NdHmiSerializer serializer = new NdHmiSerializer();

        String[] subValues = serializer.tokenizeString(serializedValue, SEPARATOR);

        // Fields are filled by position from indexes 0 to 2, so the text must split into at least
        // three parts. The flow part is parsed by NdFlowInfo, which is given this object.
        ruleflowName = subValues[0];
        comment = subValues[1];
        flowInfo = new NdFlowInfo(subValues[2], this);
    }

    public String serializeValue()
    {
        StringBuffer serializedValue = new StringBuffer();

        // Mirrors parseFields. For name A, comment B and flow text F the result is
        // A__NdRuleflowInfo__B__NdRuleflowInfo__F; a null name or comment is written as the text
        // null.
        serializedValue.append(ruleflowName).append(SEPARATOR);
        serializedValue.append(comment).append(SEPARATOR);
        serializedValue.append(flowInfo.serialize(0));

        return serializedValue.toString();
    }
}
