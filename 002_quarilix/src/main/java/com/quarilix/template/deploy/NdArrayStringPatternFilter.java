/*
 * Filters arrays by a string pattern, testing Strings as they are and any other element through
 * String.valueOf, so a null element is tested as "null".
 */
package com.quarilix.template.deploy;

import com.quarilix.patterns.NdStringPatternMatcher;
import com.quarilix.util.NdBaseObject;

public class NdArrayStringPatternFilter extends NdArrayMatcherFilterBase
{
protected Object getValueForMatch(Object inValue)
    {
    return (inValue instanceof String) ? inValue : String.valueOf(inValue);
    }

public void setPatternString(String inPatternString)
    {
    // The matcher is rebuilt only when the pattern changes, so setting an equal string keeps the
    // current matcher.
    if (!NdBaseObject.areEqual(patternString, inPatternString))
        {
        patternString = inPatternString;
        setMatcher(NdStringPatternMatcher.getMatcherInstance(patternString));
        }
    }

public String getPatternString()
    {return patternString;}

private String patternString;
}
