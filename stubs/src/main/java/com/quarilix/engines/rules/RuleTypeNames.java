// Stand-in for the rule engine's RuleTypeNames: the rule language's type names, as the code base spells them.
package com.quarilix.engines.rules;

public final class RuleTypeNames
{
    public static final String ASSOCIATION = "association";

    public static final String BooleanTypeName = BuiltinTypeNames.BOOLEAN;
    public static final String DateTimeTypeName = BuiltinTypeNames.TIMESTAMP;
    public static final String DateTypeName = BuiltinTypeNames.DATE;
    public static final String DecimalTypeName = SrlTypeNames.DECIMAL;
    public static final String IntTypeName = BuiltinTypeNames.LONG;
    public static final String StringTypeName = BuiltinTypeNames.STRING;
    public static final String TimeTypeName = BuiltinTypeNames.TIME;

    public static final String[] KNOWN_TYPES = {
        BuiltinTypeNames.BOOLEAN, BuiltinTypeNames.DATE, BuiltinTypeNames.DURATION, BuiltinTypeNames.LONG,
        BuiltinTypeNames.MONEY_AMOUNT, BuiltinTypeNames.DOUBLE, BuiltinTypeNames.STRING, BuiltinTypeNames.TIME,
        BuiltinTypeNames.TIMESTAMP
    };

    private RuleTypeNames()
    {
    }
}
