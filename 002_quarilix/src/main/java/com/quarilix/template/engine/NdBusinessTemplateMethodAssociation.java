/*
 * Method association that adds a method name to the base class name and extension data, and
 * reports the method constant as its type.
 */
package com.quarilix.template.engine;

public class NdBusinessTemplateMethodAssociation extends NdBusinessTemplateAssociation{

  public  String getAssociationType ()
  {
    return NdBusinessTemplateInfo.BTINFO_ASSOCIATION_METHOD;
  }

  public String _method;

  public String getMethod() { return _method; }

  public void setMethod(String aMethod) { _method = aMethod; }
}
