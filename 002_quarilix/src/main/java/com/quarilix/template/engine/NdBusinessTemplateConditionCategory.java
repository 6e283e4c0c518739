/*
 * Category variant whose type string is the condition constant from NdBusinessTemplateInfo.
 */
package com.quarilix.template.engine;

public class NdBusinessTemplateConditionCategory extends NdBusinessTemplateCategory
{
  public  String getCategoryType ()
  {
    return NdBusinessTemplateInfo.BTINFO_CATEGORY_CONDITION;
  }
}
