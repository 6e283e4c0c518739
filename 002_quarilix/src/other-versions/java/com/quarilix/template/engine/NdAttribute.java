/*
 * Name and value pair with no setters. Its clone is a shallow copy, and it returns null if cloning
 * is refused.
 */
package com.quarilix.template.engine;

public class NdAttribute implements Cloneable{

  private String name;
  private String value;

  public NdAttribute(String aName, String aValue)
  {
    name = aName;
    value = aValue;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public  Object  clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException uncaught)
    {
      return null;
    }
  }
}
