/*
 * Read-only view of a subprocess flow item, giving the ruleflow name it refers to.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowSubprocess extends NdPromFlowFlowItem {

  String getRuleflowName();
}
