// Stand-in for the rule-language parser's SrlIdentifierSupport: the name check of IdentifierSupport.
package com.quarilix.engines.rules.parser;

public final class SrlIdentifierSupport
{
    private SrlIdentifierSupport()
    {
    }

    public static boolean isIdentifier(String name)
    {
        return IdentifierSupport.isValidIdentifier(name);
    }
}
