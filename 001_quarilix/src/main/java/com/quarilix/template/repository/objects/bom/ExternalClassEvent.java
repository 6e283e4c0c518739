/*
 * Describes one BOM change. The source is the NdPromBom, type is 0 for added, 1 for removed and 2
 * for remove-all, and classes lists the affected NdPromClass objects.
 */
package com.quarilix.template.repository.objects.bom;

import java.util.EventObject;

public class ExternalClassEvent extends EventObject
{
  public static final int TYPE_ADDED = 0;
  public static final int TYPE_ADDED_DEFAULT = 0;
  public static final int TYPE_REMOVED = 1;
  public static final int TYPE_REMOVE_ALL = 2;
  public static final int TYPE_REMOVE_ALL_ALIAS = 2;
  private int type;
  /**
   * Because this field is transient it is not serialized, so getClasses on a deserialized event
   * returns null.
   */
  private transient NdPromClass[] classes;

  public ExternalClassEvent(NdPromBom bom, int type, NdPromClass[] classes)
  {
    super(bom);
    this.type = type;
    this.classes = classes;
  }

  public int getType()
  {
    return this.type; }

  public String getTypeName()
  {
    // The constructor accepts any int, and codes other than 0, 1 and 2 are reported here as
    // "unknown type".
    switch (this.type) { case 0:
      return "EXTERNAL_CLASS_ADDED";
    case 1:
      return "EXTERNAL_CLASS_REMOVED";
    case 2:
      return "EXTERNAL_CLASS_REMOVE_ALL";
    }
    return "unknown type";
  }

  public String toString()
  {
    return new StringBuffer().append(getClass().getName()).append("[").append(getTypeName()).append("] on ").append(getSource()).toString();
  }

  public NdPromClass[] getClasses()
  {
    return this.classes; }

  public NdPromBom getBom()
  {
    return (NdPromBom)getSource();
  }
}
