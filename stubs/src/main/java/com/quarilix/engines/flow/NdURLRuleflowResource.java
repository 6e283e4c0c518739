// Stand-in for the rule engine's NdURLRuleflowResource: a ruleflow resource read from a URL.
package com.quarilix.engines.flow;

public class NdURLRuleflowResource extends NdRuleflowResource
{
}
