// Stand-in for the rule-language parser's TypeNameValidator: a type name is one or more names joined by single spaces.
package com.quarilix.engines.rules.parser;

public final class TypeNameValidator
{
    private TypeNameValidator()
    {
    }

    public static boolean isValidTypeName(String typeName)
    {
        if (typeName == null || typeName.length() == 0) {
            return false;
        }
        String[] words = typeName.split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            if (!IdentifierSupport.isValidIdentifier(words[i])) {
                return false;
            }
        }
        return true;
    }
}
