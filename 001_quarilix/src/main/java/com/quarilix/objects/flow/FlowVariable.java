/*
 * An immutable holder of a flow variable's name, type and initial value, all kept as strings fixed
 * at construction, with the value left unevaluated.
 */
package com.quarilix.objects.flow;

/**
 * A variable of a ruleflow or loop: its name, type and initial value (null for none).
 */
public class FlowVariable
{
    private final String name;
    private final String type;
    private final String value;

    public FlowVariable(String name, String type, String value)
    {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }
}
