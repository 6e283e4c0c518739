/*
 * Read side of a ruleflow entity, joining the flow entity-node, entity, named, group item and
 * project item roles, and acting as the FlowElementIndexer for its elements. The getters return
 * its comment, variables, events, main flow, abort part and ruleflow functionals.
 * NdPromFlowRuleflowContent declares the insert, remove and set methods for the same parts.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;

public interface NdPromFlowRuleflow extends NdPromFlowEntityNode,
                                           NdPromEntity,
                                           NdPromNamed,
                                           NdPromGroupItem,
                                           NdPromSrlProjectItem,
                                           FlowElementIndexer {
  public String getComment();
  public NdPromFlowVariable[] getFlowVariables();
  public NdPromFlowEvent[] getFlowEvents();
  public NdPromFlowFlow getFlowFlow();
  public NdPromFlowAbort getFlowAbort();

  /**
   * Returns array of Ruleflow functionals.
   * @return Array of Ruleflow functionals.
   */
  public NdPromSrlRuleflowFunctional[] getRuleflowFunctionals();
}
