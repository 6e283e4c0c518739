/*
 * Filters an array by handing each element, unchanged, to the matcher, and makes the matcher
 * accessors public.
 */
package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;

public class NdArrayMatcherFilter extends NdArrayMatcherFilterBase
{
public void setMatcher(NdMatcher inMatcher)
    {super.setMatcher(inMatcher);}

public com.quarilix.patterns.NdMatcher getMatcher()
    {return super.getMatcher();}

protected Object getValueForMatch(Object inValue)
    {return inValue;}
}
