/*
 * Pairs one category with one association for a business template. It also defines the string
 * constants that the two create factories and the getCategoryType and getAssociationType methods
 * use to name each kind.
 */
package com.quarilix.template.engine;

public class NdBusinessTemplateInfo implements Cloneable{

  public static final String  BTINFO_CATEGORY_EXPRESSION = "expression";
  public static final String  BTINFO_CATEGORY_CONDITION  = "condition";
  public static final String  BTINFO_CATEGORY_ACTION     = "action";

  public static final String  BTINFO_ASSOCIATION_CLASS    = "class";
  public static final String  BTINFO_ASSOCIATION_PROPERTY = "property";
  public static final String  BTINFO_ASSOCIATION_METHOD   = "method";

  private NdBusinessTemplateCategory category;
  private NdBusinessTemplateAssociation association;

  public void setCategory(NdBusinessTemplateCategory aCategory) { category = aCategory; }

  public NdBusinessTemplateCategory getCategory() { return category; }

  public void setAssociation(NdBusinessTemplateAssociation anAssociation) { association = anAssociation; }

  public NdBusinessTemplateAssociation getAssociation() { return association; }

  public Object clone()
  {
    // Both parts are copied through their own clone methods, so setting extension data or a class
    // name on the copy leaves this instance unchanged. Both parts must be set before cloning,
    // since each is dereferenced.
    NdBusinessTemplateInfo newInstance = new NdBusinessTemplateInfo();
    newInstance.category = (NdBusinessTemplateCategory) category.clone();
    newInstance.association = (NdBusinessTemplateAssociation) association.clone();

    return newInstance;
  }
}
