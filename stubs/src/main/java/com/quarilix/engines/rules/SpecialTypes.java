// Stand-in for the rule engine's SpecialTypes: the name of the special type.
package com.quarilix.engines.rules;

public final class SpecialTypes
{
    public static final String SPECIAL_TYPE_NAME = NdAdvisorTypeConstants.SPECIAL_TYPE_NAME;

    private SpecialTypes()
    {
    }
}
