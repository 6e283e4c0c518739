// Stand-in for the rule-language parser's ParserCharacters: the character rules of IdentifierRules.
package com.quarilix.engines.rules.parser;

public final class ParserCharacters
{
    private ParserCharacters()
    {
    }

    public static boolean isIdentifierStart(char c)
    {
        return IdentifierRules.isIdentifierStart(c);
    }

    public static boolean isIdentifierPart(char c)
    {
        return IdentifierRules.isIdentifierPart(c);
    }
}
