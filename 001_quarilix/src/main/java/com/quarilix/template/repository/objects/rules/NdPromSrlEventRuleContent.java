/*
 * Editable form of an event rule, with getters and setters for the class name, property name,
 * functional execution mode, body and event type, each stored in the rule's content. The event
 * type is held as a keyword and exposed both as that raw string and as an int code.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

public interface NdPromSrlEventRuleContent extends NdPromSrlEntityContent,
    NdPromSrlRulesetItemContent, NdPromGroupItemContent {

  /**
   * In the implementation, event-type is stored as an attribute of the rule element, and the other
   * four names are child elements.
   */
  public static final String FIELD_EVENT_CLASS_NAME = "class-name";
  public static final String FIELD_EVENT_PROPERTY_NAME = "property-name";
  public static final String FIELD_EVENT_TYPE = "event-type";
  public static final String FIELD_FUNCTIONAL_EXECUTION_MODE = "functional-execution-mode";
  public static final String FIELD_SRL_BODY = "body";

  /**
   * Codes 1 to 6 map in order to the keywords created, initialized, deleted, occurs, changed and
   * needed.
   */
  public static final int EVENT_TYPE_CREATED = 1;
  public static final int EVENT_TYPE_INITIALIZED = 2;
  public static final int EVENT_TYPE_DELETED = 3;
  public static final int EVENT_TYPE_OCCURS = 4;
  public static final int EVENT_TYPE_CHANGED = 5;
  public static final int EVENT_TYPE_NEEDED = 6;

  public NdPromTextContent getClassNameContent ();
  public NdPromTextContent getPropertyNameContent();
  public int getEventType();
  public String getEventTypeAsString();
  public NdPromTextContent getFunctionalExecutionModeContent();
  public NdPromSrlBodyTextContent getSrlBodyContent();

  public void setClassNameContent(NdPromTextContent classNameContent);
  public void setPropertyNameContent(NdPromTextContent propertyNameContent);
  public void setEventType(int eventType);
  public void setFunctionalExecutionModeContent(NdPromTextContent functionalExecutionModeContent);
  public void setSrlBodyContent(NdPromSrlBodyTextContent srlBodyContent);

  public Object clone();
}
