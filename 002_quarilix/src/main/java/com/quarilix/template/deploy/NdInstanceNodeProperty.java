/*
 * Describes one property of an instance node type as four values fixed at construction: the
 * declaring type, the property's own type, the property name and the name of the template
 * parameter behind it. Comment and description are not stored; each call looks the parameter up
 * again through the declaring type's template element.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateParameter;

/**
 *
 * Simple class that describes a property of an instance node.
 *

 */
public class NdInstanceNodeProperty {

  NdInstanceNodeProperty(
     NdInstanceNodeType declaringType,
     NdInstanceNodeType propertyType,
     String propertyName,
     String templateParameterName) {
    this.declaringType = declaringType;
    this.propertyType = propertyType;
    this.propertyName = propertyName;
    this.templateParameterName = templateParameterName;
  }

  /**
   * The declaring type's template element is cast to NdStructuredTemplate, so any other kind of
   * template element raises ClassCastException; the parameter is then found by the stored name.
   */
  NdTemplateParameter getTemplateParameter() {
    NdStructuredTemplate structuredTemplate =
       (NdStructuredTemplate)
       declaringType.getTemplateElement();

    return structuredTemplate.lookupInstantiableParameter(
       templateParameterName);
  }

  ///////declaringtype, propertytype, propertyname, templateParameterName

  public NdInstanceNodeType getDeclaringNodeType() {
    return declaringType;
  }

  public NdInstanceNodeType getPropertyNodeType() {
    return propertyType;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public String getTemplateParameterName() {
    return templateParameterName;
  }

  public String getComment() {
    return getTemplateParameter().getComment();
  }

  public String getDescription() {
    return getTemplateParameter().getDescription();
  }

  private NdInstanceNodeType declaringType;
  private NdInstanceNodeType propertyType;
  private String propertyName;
  private String templateParameterName;
}
