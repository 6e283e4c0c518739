/*
 * Base for the expression, condition and action categories of a business template. The create
 * factory maps a type string to the matching subclass, and each subclass reports that same string
 * through getCategoryType. Extension data is the only field kept at this level.
 */
package com.quarilix.template.engine;

public abstract class NdBusinessTemplateCategory implements Cloneable
{
  private String  extensionData;

  public static NdBusinessTemplateCategory  create (String categoryType)
      throws NdTemplateException
  {
    if (categoryType.equals(NdBusinessTemplateInfo.BTINFO_CATEGORY_EXPRESSION))
      return new NdBusinessTemplateExpressionCategory();
    else if (categoryType.equals(NdBusinessTemplateInfo.BTINFO_CATEGORY_CONDITION))
      return new NdBusinessTemplateConditionCategory();
    else if (categoryType.equals(NdBusinessTemplateInfo.BTINFO_CATEGORY_ACTION))
      return new NdBusinessTemplateActionCategory();
    else
      throw new NdTemplateException(NdStrings.formatOne("InvalidBttCategory", categoryType) );
  }

  public abstract String  getCategoryType ();

  public String  getExtensionData ()
  {
    return extensionData;
  }

  public void  setExtensionData (String aData)
  {
    extensionData = aData;
  }

  public
  Object  clone ()
  {
    try
    {
      // Shallow copy, so subclass fields such as the expression type model are shared with the
      // original.
      return super.clone();
    }
    catch (CloneNotSupportedException uncaught)
    {
      throw new RuntimeException(uncaught.getMessage());
    }
  }
}
