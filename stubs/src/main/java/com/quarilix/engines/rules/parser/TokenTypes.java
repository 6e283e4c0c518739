// Stand-in for the rule-language parser's TokenTypes: the token types of the stand-in's token chains.
package com.quarilix.engines.rules.parser;

public final class TokenTypes
{
    /**
     * The last token of every chain.
     */
    public static final int END = -2;

    /**
     * A sub-expression embedded in another token.
     */
    public static final int EMBEDDED = -1;

    private TokenTypes()
    {
    }

    /**
     * The stand-in knows no keyword categories, so every type is in category 0.
     */
    public static int getCategory(int type)
    {
        return 0;
    }

    public static String getTypeName(int type)
    {
        switch (type) {
        case END:
            return "end";
        case EMBEDDED:
            return "embedded";
        default:
            return String.valueOf(type);
        }
    }
}
