/*
 * Describes one table column: its header, alignment and width, plus cells that are either literal
 * objects or parameter References.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdTemplateParameter;

public class ColumnDefinition {
  String header;
  String alignment;
  String width;
  Object[] cells;

  public static class Reference {
    String name;
    NdTemplateParameter parameter;
  }
}
