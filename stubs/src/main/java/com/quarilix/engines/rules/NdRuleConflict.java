// Stand-in for the rule engine's NdRuleConflict: a shape of an analysis result; the stand-in makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdRulesAnalysisItem;

public abstract class NdRuleConflict extends NdRulesAnalysisItem
{
}
