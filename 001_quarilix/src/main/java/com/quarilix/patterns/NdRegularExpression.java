/*
 * Compiles the expression once, in the constructor, turning the options into Pattern flags, and
 * runs every operation against that one Pattern. A syntax error comes out as the checked
 * NdRegExSyntaxException.
 */
package com.quarilix.patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled regular expression in the syntax of <code>java.util.regex</code>.
 */
public class NdRegularExpression
{
    private final Pattern pattern;

    /**
     * @param options how to match; null for case-sensitive, single-line matching
     * @throws NdRegExSyntaxException if the expression is not well formed
     */
    public NdRegularExpression(String expression, NdRegExOptions options) throws NdRegExSyntaxException
    {
        int flags = 0;
        if (options != null && !options.isCaseSensitive())
        {
            // UNICODE_CASE is added so that letters outside ASCII also match without regard to
            // case.
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        if (options != null && options.isMultiLine())
        {
            flags |= Pattern.MULTILINE;
        }
        try
        {
            this.pattern = Pattern.compile(expression, flags);
        }
        catch (PatternSyntaxException e)
        {
            throw new NdRegExSyntaxException(e.getMessage(), e);
        }
    }

    /**
     * Returns the first match in the text, or null if there is none.
     */
    public NdRegExMatch match(String text)
    {
        Matcher matcher = pattern.matcher(text);
        // find searches from the start of the text, so only the first match is returned.
        return matcher.find() ? new NdRegExMatch(matcher) : null;
    }

    /**
     * Tells whether the whole text matches.
     */
    public boolean exactMatch(String text)
    {
        // A null text gives false instead of reaching the matcher.
        return text != null && pattern.matcher(text).matches();
    }

    /**
     * Splits the text around the matches.
     */
    public String[] split(String text)
    {
        return pattern.split(text);
    }

    /**
     * Replaces every match by the replacement, taken as plain text. Returns null if there was
     * no match.
     */
    public String substitute(String text, String replacement)
    {
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find())
        {
            return null;
        }
        // The replacement is quoted, so $ and backslash are taken literally: replacing a in banana
        // with $1 gives b$1n$1n$1. Calling find first lets a null result tell "no match" apart
        // from unchanged text.
        return matcher.replaceAll(Matcher.quoteReplacement(replacement));
    }
}
