package com.quarilix.template.repository.objects.rules;

/**
 * This interface represents the condition of a rule: an SRL entity node that contains an expression.
 */
public interface NdPromSrlRuleCondition extends NdPromSrlEntityNode, NdPromSrlExpressionContainer {

}
