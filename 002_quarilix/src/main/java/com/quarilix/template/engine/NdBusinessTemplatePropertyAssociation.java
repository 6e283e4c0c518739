/*
 * Property association that adds a property name to the base class name and extension data, and
 * reports the property constant as its type.
 */
package com.quarilix.template.engine;

public class NdBusinessTemplatePropertyAssociation extends NdBusinessTemplateAssociation{

  public  String getAssociationType ()
  {
    return NdBusinessTemplateInfo.BTINFO_ASSOCIATION_PROPERTY;
  }

  public String _property;

  public String getProperty() { return _property; }

  public void setProperty(String aProperty) { _property = aProperty; }
}
