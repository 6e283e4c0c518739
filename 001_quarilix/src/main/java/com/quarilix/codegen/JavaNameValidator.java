/*
 * Checks class name prefixes and dotted package names character by character against the Java
 * identifier rules and a fixed keyword list. It reports the position of the first offending
 * character through a one-element array the caller supplies; the array is only written when a name
 * is refused. ClassGenerator also uses isKeyword when it builds package segments.
 */
package com.quarilix.codegen;

/**
 * Checks names given for generated Java classes and packages. When a name is
 * refused, the index of its first invalid character is stored in the first
 * element of the array passed in.
 */
public class JavaNameValidator
{
    /**
     * The list includes the literals true, false and null and the reserved words const and goto,
     * so a segment equal to any of them is refused.
     */
    private static final String[] KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
        "const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
        "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
        "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
        "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
        "this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while" };

    private JavaNameValidator()
    {
    }

    /**
     * A class name prefix is empty or the start of an identifier.
     */
    public static boolean isValidClassNamePrefix(String prefix, int[] invalidCharIndex)
    {
        // An empty prefix skips the loop and is accepted. "3D" is refused at index 0, because a
        // digit cannot start an identifier.
        for (int i = 0; i < prefix.length(); i++)
        {
            char c = prefix.charAt(i);
            if (i == 0 ? !Character.isJavaIdentifierStart(c) : !Character.isJavaIdentifierPart(c))
            {
                invalidCharIndex[0] = i;
                return false;
            }
        }
        return true;
    }

    /**
     * A package name is empty (the default package) or identifiers that are no
     * keywords, joined by dots, such as "com.xyz.product1".
     */
    public static boolean isValidPackageName(String packageName, int[] invalidCharIndex)
    {
        int segmentStart = 0;
        // The loop runs one step past the last character and treats the end as a final dot, so the
        // last segment gets the same empty and keyword checks as the others.
        for (int i = 0; i <= packageName.length(); i++)
        {
            if (i == packageName.length() || packageName.charAt(i) == '.')
            {
                // Only the empty string reaches this point with length zero: it is the default
                // package.
                if (packageName.length() == 0)
                    return true;
                // An empty segment, as in "a..b" or the trailing dot of "a.", is reported at the
                // segment start; for "a." that is index 2, equal to the length. A keyword segment
                // is reported at its start: "com.int" gives 4.
                if (i == segmentStart || isKeyword(packageName.substring(segmentStart, i)))
                {
                    invalidCharIndex[0] = segmentStart;
                    return false;
                }
                segmentStart = i + 1;
            }
            else
            {
                char c = packageName.charAt(i);
                if (i == segmentStart ? !Character.isJavaIdentifierStart(c) : !Character.isJavaIdentifierPart(c))
                {
                    invalidCharIndex[0] = i;
                    return false;
                }
            }
        }
        return true;
    }

    static boolean isKeyword(String name)
    {
        for (int i = 0; i < KEYWORDS.length; i++)
        {
            if (KEYWORDS[i].equals(name))
                return true;
        }
        return false;
    }
}
