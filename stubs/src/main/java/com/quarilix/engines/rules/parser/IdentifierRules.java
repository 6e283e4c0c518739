// Stand-in for the rule-language parser's IdentifierRules: a name starts with a letter or an underscore and goes on
// with letters, digits and underscores.
package com.quarilix.engines.rules.parser;

public final class IdentifierRules
{
    private IdentifierRules()
    {
    }

    public static boolean isIdentifierStart(char c)
    {
        return Character.isLetter(c) || c == '_';
    }

    public static boolean isIdentifierPart(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Makes a type name: its words are joined by single spaces and each character that may not
     * stand in a word becomes an underscore, as does a first character that may not start one.
     */
    public static String toTypeIdentifier(String name)
    {
        StringBuffer buffer = new StringBuffer(SrlNameNormalizer.normalize(name));
        for (int i = 0; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            boolean wordStart = i == 0 || buffer.charAt(i - 1) == ' ';
            if (c == ' ' && i > 0) {
                continue;
            }
            if (wordStart ? !isIdentifierStart(c) : !isIdentifierPart(c)) {
                buffer.setCharAt(i, '_');
            }
        }
        return buffer.toString();
    }
}
