// Stand-in for the rule engine's BuiltinTypeNames: the rule language's names of the built-in value types, as the code
// base spells them.
package com.quarilix.engines.rules;

public final class BuiltinTypeNames
{
    public static final String BOOLEAN = "boolean";
    public static final String DATE = "date";
    public static final String DOUBLE = "real";
    public static final String DURATION = "duration";
    public static final String LONG = "integer";
    public static final String MONEY_AMOUNT = "money";
    public static final String STRING = "string";
    public static final String TIME = "time";
    public static final String TIMESTAMP = "timestamp";

    private BuiltinTypeNames()
    {
    }
}
