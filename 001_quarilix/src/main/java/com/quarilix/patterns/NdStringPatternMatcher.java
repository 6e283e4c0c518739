/*
 * Translates the wildcard pattern into a regular expression once, in the constructor, and runs it
 * against the toString of each value.
 */
package com.quarilix.patterns;

import java.util.regex.Pattern;

/**
 * Matches the text of values against a string pattern, in which <code>*</code> stands for any
 * run of characters and <code>?</code> for any one character; the whole text must match. A null
 * pattern matches every value; a null value matches only that.
 */
public class NdStringPatternMatcher extends NdMatcher
{
    private final Pattern pattern;

    public NdStringPatternMatcher(String patternString)
    {
        if (patternString == null)
        {
            pattern = null;
            return;
        }
        StringBuilder regex = new StringBuilder();
        // Plain characters gather here and are written out as one quoted run, so characters that
        // are special in regular expressions are taken literally.
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < patternString.length(); i++)
        {
            char c = patternString.charAt(i);
            if (c == '*' || c == '?')
            {
                if (literal.length() > 0)
                {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                // The s flag lets each wildcard also match line ends. For example, a*b? becomes
                // \Qa\E(?s:.*)\Qb\E(?s:.).
                regex.append(c == '*' ? "(?s:.*)" : "(?s:.)");
            }
            else
            {
                literal.append(c);
            }
        }
        if (literal.length() > 0)
        {
            regex.append(Pattern.quote(literal.toString()));
        }
        // An empty pattern string compiles to an empty expression, which matches only empty text.
        pattern = Pattern.compile(regex.toString());
    }

    public static NdMatcher getMatcherInstance(String patternString)
    {
        return new NdStringPatternMatcher(patternString);
    }

    public boolean matches(Object value)
    {
        if (pattern == null)
        {
            return true;
        }
        // The whole text must match; matching only a part of it is not enough.
        return value != null && pattern.matcher(value.toString()).matches();
    }
}
