/*
 * Read-only view of an event rule: a named entity that sits in rulesets and groups, has an event
 * type and carries a body.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

public interface NdPromSrlEventRule extends NdPromSrlEntity, NdPromSrlRulesetItem,
    NdPromGroupItem, NdPromSrlProjectItem {

  /**
   * These codes match the EVENT_TYPE_ constants of NdPromSrlEventRuleContent one for one.
   */
  public static final int CREATED = 1;
  public static final int INITIALIZED = 2;
  public static final int DELETED = 3;
  public static final int OCCURS = 4;
  public static final int CHANGED = 5;
  public static final int NEEDED = 6;

  public String getClassName();
  public String getPropertyName();
  public String getFunctionalExecutionMode();

  public NdPromSrlBody getSrlBody();
  public int getEventType();
}
