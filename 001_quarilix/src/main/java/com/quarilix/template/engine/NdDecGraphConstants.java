/*
 * Holds string names shared by decision graph template code: attribute names, variable holder
 * names, layout holder names and an array grouping five internal names. As interface fields they
 * are implicitly public, static and final. Display labels call NdStrings when the interface is
 * initialized, so they hold whatever strings it returned at that time. Several values equal those
 * in NdDecTreeConstants, such as the nodes template name and the empty group key.
 */
package com.quarilix.template.engine;

public interface NdDecGraphConstants extends NdInnovatorConstants {

  //attributes
  String IAN_DECGRAPH_CELL_TYPE = "type";
  /**
   * Plain attribute names; the two inclusive names pair with the max and min boundary names.
   */
  String IAN_DECGRAPH_VARIABLE_ID = "variableID";
  String IAN_DECGRAPH_INCREMENT = "increment";
  String IAN_DECGRAPH_CELL_MAX_BOUNDARY = "maxBoundary";
  String IAN_DECGRAPH_CELL_MIN_BOUNDARY = "minBoundary";
  String IAN_DECGRAPH_CELL_MAX_BOUNDARY_INCLUSIVE = "maxBoundaryInclusive";
  String IAN_DECGRAPH_CELL_MIN_BOUNDARY_INCLUSIVE = "minBoundaryInclusive";
	
  //variable holders
  String DECGRAPH_NODES_TEMPLATE = "__ND_NodesTemplate";
  String DECGRAPH_NODE_NAME_VH = "__ND_NodeNameVH";
  /**
   * This is a suffix, not a full variable holder name, unlike the names around it.
   */
  String DECGRAPH_CONDITION_RULE_NAME_SUFFIX = "cond";
  String DECGRAPH_PREDECESSOR_NODE_NAME_VH = "__ND_PredecessorNodeNameVH";
  String DECGRAPH_NODE_LABEL_VH = "__ND_NodeLabelVH";
  String DECGRAPH_NODE_CURRENT_LEVEL_VH = "__ND_CurrentLevelVH";
  String DECGRAPH_EMPTY_LEVEL_KEY = "__ND_EmptyGroupKey";
  /**
   * Wraps the looked-up EmptyGroupLabel text in angle brackets with spaces, giving "< text >".
   */
  String DECGRAPH_EMPTY_LEVEL_LABEL = "< " + NdStrings.getString("EmptyGroupLabel") + " >";
  String DECGRAPH_EMPTY_GROUP_PROVIDER = "__ND_EmptyGroup";
  String DECGRAPH_ACTIONS_LEVEL_NAME = "__ND_ActionGroupName";
  String DECGRAPH_NULL_ACTION_BINDING_TEMPLATE = "__ND_NullActionBindingTemplate";
  String DECGRAPH_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME = NdStrings.getString("EmptyFormatLabel");
  String DECGRAPH_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME = NdStrings.getString("NullActionFormatLabel");
  String DECGRAPH_TRUE_BINDING_TEMPLATE = "__ND_TrueBindingTemplate";
	
  //decgraph layout holders	
  String DECGRAPH_LAYOUT_VH = "__ND_DecGraphLayoutVH";
  String DECGRAPH_NAME_VH = "__ND_DecGraphNameVH";
  String DECGRAPH_NODE_CONDITION_LABEL_VH = "__ND_DecGraphNodeConditionLabelVH";
  String DECGRAPH_NODE_INFERRED_LABEL_VH = "__ND_DecGraphNodeInferredLabelVH";
  String DECGRAPH_PREDECESSOR_NODE_INFERRED_LABEL_VH = "__ND_DecGraphNodePredecessorInferredLabelVH";
  String DECGRAPH_NODE_CREATED_VH = "__ND_DecGraphNodeCreatedVH";
  String DECGRAPH_NODE_MODIFIED_VH = "__ND_DecGraphNodeModifiedVH";
  String DECGRAPH_LEVEL_ORDER_VH = "__ND_LevelOrderVH";
	/**
	 * The level holders follow the same __ND_ prefix and VH suffix pattern as the other holders.
	 */
	String DECGRAPH_LEVEL_ID_VH = "__ND_LevelIDVH";
	String DECGRAPH_LEVEL_GROUP_NAME_VH = "__ND_LevelGroupNameVH";
	String DECGRAPH_LEVEL_GROUP_LABEL_VH = "__ND_LevelGroupLabelVH";
	
	//internal values names
	String []DECGRAPH_INTERNAL_NAMES = {
	  DECGRAPH_NODES_TEMPLATE,
	  DECGRAPH_EMPTY_LEVEL_KEY,
	  DECGRAPH_EMPTY_GROUP_PROVIDER,
	  DECGRAPH_NULL_ACTION_BINDING_TEMPLATE,
	  DECGRAPH_TRUE_BINDING_TEMPLATE
	};
}
