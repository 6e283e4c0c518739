// Stand-in for the rule engine's NdAdvisorTypeConstants: the name of the special type.
package com.quarilix.engines.rules;

public final class NdAdvisorTypeConstants
{
    public static final String SPECIAL_TYPE_NAME = "special";

    private NdAdvisorTypeConstants()
    {
    }
}
