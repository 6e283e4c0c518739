/*
 * Checks the two pattern classes through their public calls. NdRegularExpression compiles a
 * pattern once and then matches, splits or substitutes, and NdStringPatternMatcher turns a
 * wildcard pattern into an NdMatcher. Each test builds its own patterns and shares no state.
 */
package com.quarilix.patterns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NdRegularExpressionTest {

    @Test
    public void submatchesCountFromTheFirstGroup() throws Exception {
        // The lazy first group stops before the bracket, so "v1[label]" splits into "v1" and
        // "[label]". getSubmatch(0) is the first group, while getMatch gives the whole match.
        NdRegExMatch match = new NdRegularExpression("(.*?)(\\[.*\\])", null).match("v1[label]");
        assertEquals("v1[label]", match.getMatch());
        assertEquals("v1", match.getSubmatch(0));
        assertEquals("[label]", match.getSubmatch(1));
        assertEquals(2, match.getSubmatch().length);
        // When nothing matches, match returns null rather than an empty match.
        assertNull(new NdRegularExpression("x+", null).match("abc"));
    }

    @Test
    public void optionsAndWholeMatches() throws Exception {
        // In these assertions the first option flag decides case: false lets "ab" match "AB", and
        // true does not.
        NdRegularExpression caseless = new NdRegularExpression("ab", new NdRegExOptions(false, true));
        assertTrue(caseless.exactMatch("AB"));
        assertFalse(new NdRegularExpression("ab", new NdRegExOptions(true, true)).exactMatch("AB"));
        assertFalse(caseless.exactMatch("xAB"));
        assertArrayEquals(new String[] { "a", "b" }, new NdRegularExpression("\\$", null).split("a$b"));
        assertEquals("a&gt;b", new NdRegularExpression(">", null).substitute("a>b", "&gt;"));
        // substitute returns null when nothing was replaced, not the unchanged input.
        assertNull(new NdRegularExpression(">", null).substitute("ab", "&gt;"));
        try {
            new NdRegularExpression("(", null);
            fail();
        } catch (NdRegExSyntaxException expected) {
        }
    }

    @Test
    public void stringPatternsUseWildcards() {
        // As asserted, "*" takes any run of characters and "?" exactly one, so "v10" fails. The
        // match is also anchored at both ends, so "xLoan.v1" fails.
        NdMatcher matcher = NdStringPatternMatcher.getMatcherInstance("Loan*.v?");
        assertTrue(matcher.matches("Loans.v2"));
        assertFalse(matcher.matches("Loans.v10"));
        assertFalse(matcher.matches("xLoan.v1"));
        assertTrue(NdStringPatternMatcher.getMatcherInstance("a.b").matches("a.b"));
        // The dot is literal here, unlike in a regular expression.
        assertFalse(NdStringPatternMatcher.getMatcherInstance("a.b").matches("axb"));
        assertTrue(NdStringPatternMatcher.getMatcherInstance(null).matches("anything"));
    }
}
