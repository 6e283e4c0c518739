// Stand-in for the rule-language parser's IdentifierSupport: checks and mends names by the rules of IdentifierRules.
package com.quarilix.engines.rules.parser;

public final class IdentifierSupport
{
    private IdentifierSupport()
    {
    }

    public static boolean isValidIdentifier(String name)
    {
        if (name == null || name.length() == 0 || !IdentifierRules.isIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!IdentifierRules.isIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces each character that may not stand in a name by an underscore; an empty name
     * becomes a single underscore.
     */
    public static String makeValidIdentifier(String name)
    {
        if (name.length() == 0) {
            return "_";
        }
        StringBuffer buffer = new StringBuffer(name);
        if (!IdentifierRules.isIdentifierStart(buffer.charAt(0))) {
            buffer.setCharAt(0, '_');
        }
        for (int i = 1; i < buffer.length(); i++) {
            if (!IdentifierRules.isIdentifierPart(buffer.charAt(i))) {
                buffer.setCharAt(i, '_');
            }
        }
        return buffer.toString();
    }
}
