/*
 * Copies the texts out of a java.util.regex matcher that has just found a match, so they stay
 * valid after that matcher is used again.
 */
package com.quarilix.patterns;

import java.util.regex.Matcher;

/**
 * A match of a regular expression: the matched text and the text of each group. Submatch 0 is
 * the first group; a group that took no part in the match gives null.
 */
public class NdRegExMatch
{
    private final String match;
    private final String[] submatches;

    NdRegExMatch(Matcher matcher)
    {
        this.match = matcher.group();
        this.submatches = new String[matcher.groupCount()];
        for (int i = 0; i < submatches.length; i++)
        {
            // Group numbers start at 1 because group 0 is the whole match, which is held
            // separately.
            submatches[i] = matcher.group(i + 1);
        }
    }

    public String getMatch()
    {
        return match;
    }

    public String[] getSubmatch()
    {
        // Returns a copy, so callers cannot change the stored groups.
        return submatches.clone();
    }

    public String getSubmatch(int index)
    {
        return submatches[index];
    }
}
