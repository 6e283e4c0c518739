/*
 * Editable content of a ruleflow. Getters return content objects for its variables, events, main
 * flow and abort text. The insert and remove methods edit the variable and event lists by
 * position, and the setters replace the flow and abort parts. The FIELD constants give the names
 * of these parts; FIELD_FLOW is ruleflow, the same name that the loop implementation's
 * setFlowFlowContent puts on its change event.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

public interface NdPromFlowRuleflowContent extends NdPromEntityContent,
                                                   NdPromNamedContent,
                                                   NdPromGroupItemContent,
                                                   NdPromEntityManagementPropertiesHolder,
                                                   Cloneable {

  public static final String FIELD_NAME = "name";
  public static final String FIELD_COMMENT = "comment";
  public static final String FIELD_VARIABLES = "variable";
  public static final String FIELD_EVENTS = "event";
  public static final String FIELD_FLOW = "ruleflow";
  public static final String FIELD_ABORT_STATEMENTS = "abort";

  public NdPromFlowVariableContent[] getFlowVariableContents();
  public NdPromFlowEventContent[] getFlowEventContents();
  public NdPromFlowFlowContent getFlowFlowContent();
  public NdPromFlowAbortTextContent getFlowAbortContent();
    
  public void insertFlowVariableContentAt(NdPromFlowVariableContent varContent,
                                          int index);
    
  public void removeFlowVariableContent(NdPromFlowVariableContent varContent);

  public void insertFlowEventContentAt(NdPromFlowEventContent eventContent,
                                       int index);

  public void removeFlowEventContent(NdPromFlowEventContent eventContent);

  public void setFlowFlowContent(NdPromFlowFlowContent flowContent);
  public void setFlowAbortContent(NdPromFlowAbortTextContent abortContent);

  /**
   * Object.clone is protected, so it is redeclared as public here to let callers that hold only
   * this interface copy a ruleflow content without casting to the implementing class.
   */
  public Object clone();
}
