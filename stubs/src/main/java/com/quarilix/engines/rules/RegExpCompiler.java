// Stand-in for the rule engine's RegExpCompiler: hands on to the regular expressions of com.quarilix.patterns.
package com.quarilix.engines.rules;

import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;

public class RegExpCompiler
{
    public RegExpCompiler()
    {
    }

    public NdRegularExpression compile(String pattern) throws NdRegExSyntaxException
    {
        return new NdRegularExpression(pattern, null);
    }
}
