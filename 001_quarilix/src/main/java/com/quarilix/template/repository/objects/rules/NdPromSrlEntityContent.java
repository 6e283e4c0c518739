/*
 * Editable counterpart of NdPromSrlEntity: content that is named, text-capable, carries management
 * properties and can be cloned.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

public interface NdPromSrlEntityContent extends NdPromEntityContent, NdPromNamedContent,
    NdPromTextCapable, NdPromEntityManagementPropertiesHolder,
    Cloneable {

  /**
   * Child element names shared by entity contents; they are rows 0 and 1 of the event-rule field
   * table.
   */
  public static final String FIELD_NAME = "name";
  public static final String FIELD_COMMENT = "comment";

  public Object clone();
}
