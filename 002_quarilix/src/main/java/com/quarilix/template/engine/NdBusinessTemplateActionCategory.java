/*
 * Category variant whose type string is the action constant from NdBusinessTemplateInfo.
 */
package com.quarilix.template.engine;

public class NdBusinessTemplateActionCategory extends NdBusinessTemplateCategory
{
  public  String getCategoryType ()
  {
    return NdBusinessTemplateInfo.BTINFO_CATEGORY_ACTION;
  }

}
