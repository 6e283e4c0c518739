// Stand-in for the rule engine's NdRulesAnalysisItem: a shape of an analysis result; the stand-in makes none.
package com.quarilix.engines.rules.expressions;

public abstract class NdRulesAnalysisItem
{
}
