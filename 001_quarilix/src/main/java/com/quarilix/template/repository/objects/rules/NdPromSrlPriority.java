/*
 * Priority clause holding an expression and an immediate flag.
 */
package com.quarilix.template.repository.objects.rules;

/**
 * SrlPriorityFeature.
 */
public interface NdPromSrlPriority extends NdPromSrlEntityNode {

  NdPromSrlExpression getSrlExpression();

  boolean getImmediate();

}
