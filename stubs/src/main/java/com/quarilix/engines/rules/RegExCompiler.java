// Stand-in for the rule engine's RegExCompiler: hands on to the regular expressions of com.quarilix.patterns.
package com.quarilix.engines.rules;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;

public class RegExCompiler
{
    public RegExCompiler()
    {
    }

    public NdRegularExpression compile(String pattern) throws NdRegExSyntaxException
    {
        return new NdRegularExpression(pattern, null);
    }

    public NdRegularExpression compile(String pattern, NdRegExOptions options) throws NdRegExSyntaxException
    {
        return new NdRegularExpression(pattern, options);
    }

    public NdRegularExpression compileWithOptions(String pattern, NdRegExOptions options) throws NdRegExSyntaxException
    {
        return compile(pattern, options);
    }
}
