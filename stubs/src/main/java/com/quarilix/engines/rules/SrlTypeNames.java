// Stand-in for the rule engine's SrlTypeNames: the rule language's type names, as the code base spells them.
package com.quarilix.engines.rules;

public final class SrlTypeNames
{
    public static final String BOOLEAN = BuiltinTypeNames.BOOLEAN;
    public static final String DATE = BuiltinTypeNames.DATE;
    public static final String DECIMAL = "BigDecimal";
    public static final String INTEGER = BuiltinTypeNames.LONG;
    public static final String MONEY = BuiltinTypeNames.MONEY_AMOUNT;
    public static final String REAL = BuiltinTypeNames.DOUBLE;
    public static final String STRING = BuiltinTypeNames.STRING;
    public static final String TIME = BuiltinTypeNames.TIME;
    public static final String TIMESTAMP = BuiltinTypeNames.TIMESTAMP;

    public static final String BOOLEAN_TYPE = BOOLEAN;
    public static final String DATE_TYPE = DATE;
    public static final String DURATION_TYPE = BuiltinTypeNames.DURATION;
    public static final String INTEGER_TYPE = INTEGER;
    public static final String MONEY_TYPE = MONEY;
    public static final String REAL_TYPE = REAL;
    public static final String STRING_TYPE = STRING;
    public static final String TIME_TYPE = TIME;
    public static final String TIMESTAMP_TYPE = TIMESTAMP;

    public static final String DEFAULT_SRL_TYPE = STRING;
    public static final String NO_TYPE = RuleTypeConstants.NO_TYPE;

    private SrlTypeNames()
    {
    }
}
