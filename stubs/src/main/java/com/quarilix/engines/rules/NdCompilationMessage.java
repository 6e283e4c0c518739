// Stand-in for the rule engine's NdCompilationMessage: a message of a given type and text.
package com.quarilix.engines.rules;

public class NdCompilationMessage
{
    /** An error in a rule base, given with its source position. */
    public static final int RULEBASE_ERROR = 1;
    /** An error outside the rule bases. */
    public static final int ERROR = 2;
    /** A warning in a rule base, given with its source position. */
    public static final int RULEBASE_WARNING = 3;

    private int type;
    private String text;

    public NdCompilationMessage(int type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public int getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }

    boolean isError()
    {
        return type != RULEBASE_WARNING;
    }
}
