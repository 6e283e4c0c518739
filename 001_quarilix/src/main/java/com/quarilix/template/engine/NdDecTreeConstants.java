/*
 * Holds string names shared by decision tree template code: variable holder names, display labels,
 * layout holder names and an array grouping six internal names. The array has one more name than
 * the graph version because it includes the otherwise binding template. Display labels are looked
 * up through NdStrings when the interface is initialized.
 */
package com.quarilix.template.engine;

public interface NdDecTreeConstants extends NdInnovatorConstants {

  //variable holders
  String DECTREE_NODES_TEMPLATE = "__ND_NodesTemplate";
	String DECTREE_NODE_NAME_VH = "__ND_NodeNameVH";
  /**
   * This is a suffix rather than a full holder name.
   */
  String DECTREE_CONDITION_RULE_NAME_SUFFIX = "cond";
  String DECTREE_PARENT_NODE_NAME_VH = "__ND_ParentNodeNameVH";
	String DECTREE_NODE_LABEL_VH = "__ND_NodeLabelVH";
	String DECTREE_NODE_CURRENT_GROUP_VH = "__ND_CurrentGroupVH";
	String DECTREE_EMPTY_GROUP_KEY = "__ND_EmptyGroupKey";
	/**
	 * Builds "< label >" from the looked-up EmptyGroupLabel text.
	 */
	String DECTREE_EMPTY_GROUP_LABEL = "< " + NdStrings.getString("EmptyGroupLabel") + " >";
	String DECTREE_EMPTY_GROUP_PROVIDER = "__ND_EmptyGroup";
	String DECTREE_ACTION_GROUP_NAME = "__ND_ActionGroupName";
	String DECTREE_NULL_ACTION_BINDING_TEMPLATE = "__ND_NullActionBindingTemplate";
	String DECTREE_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME = NdStrings.getString("EmptyFormatLabel");
	String DECTREE_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME = NdStrings.getString("NullActionFormatLabel");
	String DECTREE_TRUE_BINDING_TEMPLATE = "__ND_TrueBindingTemplate";
	/**
	 * Pairs with the display name below, which comes from the Otherwise string.
	 */
	String DECTREE_OTHERWISE_BINDING_TEMPLATE = "__ND_OtherwiseBindingTemplate";
	String DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME = NdStrings.getString("Otherwise");
  
  /**
   * Unlike the other holders, this name has no VH suffix.
   */
  String DECTREE_SIBLING_NODE_NAMES_VH = "__ND_SiblingNodeNames";
  
  //dectree layout holders	
  String DECTREE_LAYOUT_VH = "__ND_DecTreeLayoutVH";
  /**
   * Layout holder names include DecTree, so they differ from the decision graph layout names.
   */
  String DECTREE_NAME_VH = "__ND_DecTreeNameVH";
  String DECTREE_NODE_INCOMING_LINK_LABEL_VH = "__ND_DecTreeNodeIncomingLinkLabelVH";
  String DECTREE_NODE_INFERRED_LABEL_VH = "__ND_DecTreeNodeInferredLabelVH";
  String DECTREE_PARENT_NODE_INFERRED_LABEL_VH = "__ND_DecTreeNodeParentInferredLabelVH";
  String DECTREE_NODE_CREATED_VH = "__ND_DecTreeNodeCreatedVH";
  String DECTREE_NODE_MODIFIED_VH = "__ND_DecTreeNodeModifiedVH";
  
  //internal values names
  String []DECTREE_INTERNAL_NAMES = {
    DECTREE_NODES_TEMPLATE,
    DECTREE_EMPTY_GROUP_KEY,
    DECTREE_EMPTY_GROUP_PROVIDER,
    DECTREE_NULL_ACTION_BINDING_TEMPLATE,
    DECTREE_TRUE_BINDING_TEMPLATE,
    DECTREE_OTHERWISE_BINDING_TEMPLATE
  };
}
