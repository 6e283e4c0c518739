// Stand-in for the rule engine's NdRuleSetAnalyzer: a shape of the analyses of compiled rule sets; the stand-in
// compiles nothing, so it has none.
package com.quarilix.engines.rules;

import java.util.Vector;

public abstract class NdRuleSetAnalyzer
{
    public abstract void analyze(NdRuleSet ruleSet, Vector report);
}
