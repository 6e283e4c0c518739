// Stand-in for the rule engine's NdRulesScriptExecutionContext: the context values are converted in.
package com.quarilix.engines.rules;

public class NdRulesScriptExecutionContext
{
}
