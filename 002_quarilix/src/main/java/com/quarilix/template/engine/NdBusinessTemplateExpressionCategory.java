/*
 * Expression category that holds a parsed type model, an assignable flag and a lazily built
 * SrlType descriptor derived from the model. The model is set directly, through the
 * NamedContentSink callback, or by parsing a specification string.
 */
package com.quarilix.template.engine;

import com.quarilix.template.engine.provider.SrlType;

public class NdBusinessTemplateExpressionCategory extends NdBusinessTemplateCategory
       implements NamedContentSink
{
  private NdNamedContent srlTypeModel;
  private boolean assignable;

  private SrlType typeDescriptor;

  public  String getCategoryType ()
  {
    return NdBusinessTemplateInfo.BTINFO_CATEGORY_EXPRESSION;
  }

  public NdNamedContent getSrlTypeModel()
  {
    return srlTypeModel;
  }

  public void setSrlTypeModel(NdNamedContent aSrlTypeModel)
  {
    srlTypeModel = aSrlTypeModel;
    // Each way of setting the model clears the cached descriptor, so the next getTypeDescriptor
    // rebuilds it from the new model.
    typeDescriptor = null;
  }

  public String getSrlType()
         throws NdTypeParsingException
  {
    return ContentTypeSpecs.formatSpec(srlTypeModel);
  }

  public void setSrlType(String aSpecification)
         throws NdTypeParsingException
  {
    // If parsing throws, the old model and descriptor stay as they were.
    srlTypeModel = ContentTypeSpecs.parseTypeSpec(aSpecification);
    typeDescriptor = null;
  }

  public boolean isAssignable()
  {
    return assignable;
  }

  public void setAssignable(boolean aValue)
  {
    assignable = aValue;
  }

  public void addNamedContent(NdNamedContent aContent)
  {
    setSrlTypeModel(aContent);
  }

  public SrlType getTypeDescriptor()
    throws  NdTypeParsingException
  {
    // The descriptor is built on first request. A failed build leaves the cache null, so the next
    // call tries again.
    if (typeDescriptor == null)
      typeDescriptor = SrlType.fromContent(srlTypeModel);

    return typeDescriptor;
  }
}
