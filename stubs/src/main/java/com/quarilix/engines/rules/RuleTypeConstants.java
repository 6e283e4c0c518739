// Stand-in for the rule engine's RuleTypeConstants: the name of no type, and the name reserved for any object.
package com.quarilix.engines.rules;

public final class RuleTypeConstants
{
    public static final String NO_TYPE = "void";
    public static final String RESERVED_TYPE_NAME = "object";

    private RuleTypeConstants()
    {
    }
}
