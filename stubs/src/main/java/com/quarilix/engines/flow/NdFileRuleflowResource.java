// Stand-in for the rule engine's NdFileRuleflowResource: a ruleflow resource kept in a file.
package com.quarilix.engines.flow;

public class NdFileRuleflowResource extends NdRuleflowResource
{
}
