package com.quarilix.template.metaphor.ruleflow;

/**
 * Flow entity that is a template instance and may belong to an instance list.
 */
public interface NdFlowEntityInstanceInfo extends NdMetaphorFlowEntity,
                                           NdFlowNodeInfo,
                                           NdInstanceInfo {
   /**
    * The list containing this entity. In NdFlowDecisionInstanceInfo it is null until set and is
    * not serialized.
    */
   NdFlowEntityInstanceListInfo getContainingInstanceListInfo();

   void setContainingInstanceListInfo(NdFlowEntityInstanceListInfo containingInstanceListInfo);
}
