/*
 * Base for the class, property and method associations of a business template. The static create
 * factory maps a type string to the matching subclass, and each subclass reports that same string
 * back through getAssociationType. The class name and extension data live here and are shared by
 * all three.
 */
package com.quarilix.template.engine;

public abstract class NdBusinessTemplateAssociation implements Cloneable
{
  private String  className;
  private String  extensionData;

  public static NdBusinessTemplateAssociation  create (String associationType)
      throws NdTemplateException
  {
    // Matching is case-sensitive, and a null type throws NullPointerException before any branch is
    // tried. An unrecognised string raises NdTemplateException naming it.
    if (associationType.equals(NdBusinessTemplateInfo.BTINFO_ASSOCIATION_CLASS))
      return new NdBusinessTemplateClassAssociation();
    else if (associationType.equals(NdBusinessTemplateInfo.BTINFO_ASSOCIATION_PROPERTY))
      return new NdBusinessTemplatePropertyAssociation();
    else if (associationType.equals(NdBusinessTemplateInfo.BTINFO_ASSOCIATION_METHOD))
      return new NdBusinessTemplateMethodAssociation();
    else
      throw new NdTemplateException(NdStrings.formatOne("InvalidBttAssociation", associationType) );
  }

  public abstract String  getAssociationType ();

  public String  getExtensionData ()
  {
    return extensionData;
  }

  public void  setExtensionData (String aData)
  {
    extensionData = aData;
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName(String aClassName)
  {
    className = aClassName;
  }

  public  Object  clone ()
  {
    try
    {
      // Object.clone copies every field by reference, including the fields added by subclasses.
      return super.clone();
    }
    catch (CloneNotSupportedException uncaught)
    {
      throw new RuntimeException(uncaught.getMessage());
    }
  }
}
