/*
 * Association variant that reports the class constant as its type and adds no fields to the base.
 */
package com.quarilix.template.engine;

public class NdBusinessTemplateClassAssociation extends NdBusinessTemplateAssociation
{
  public  String getAssociationType ()
  {
    return NdBusinessTemplateInfo.BTINFO_ASSOCIATION_CLASS;
  }
}
