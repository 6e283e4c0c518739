// Stand-in for the rule engine's RulesTypeNames: the special type is assignable to the reserved object type.
package com.quarilix.engines.rules;

public final class RulesTypeNames
{
    public static final String SPECIAL_SOURCE_TYPE = NdAdvisorTypeConstants.SPECIAL_TYPE_NAME;
    public static final String SPECIAL_TARGET_TYPE = RuleTypeConstants.RESERVED_TYPE_NAME;

    private RulesTypeNames()
    {
    }
}
