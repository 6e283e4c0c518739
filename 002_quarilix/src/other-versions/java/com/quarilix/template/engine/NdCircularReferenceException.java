/*
 * Reports a circular template reference that was found either from a placeholder or from a
 * parameter. The message is built only when getMessage runs, from whichever fields the chosen
 * constructor set; the others stay null.
 */
package com.quarilix.template.engine;

public class NdCircularReferenceException extends NdTemplateException {

  private NdTemplate       template;
  private NdPlaceholder    placeholder;
  private NdTemplateParameter parameter;
  private NdValuedTemplate parentTemplate;

  NdCircularReferenceException(NdTemplate aTemplate, NdPlaceholder aPlaceholder)
  {
    template = aTemplate;
    placeholder = aPlaceholder;
  }

  NdCircularReferenceException(NdTemplate aTemplate, NdTemplateParameter aParameter)
  {
    template = aTemplate;
    parameter = aParameter;
  }

  NdCircularReferenceException(NdTemplate aTemplate, NdTemplateParameter aParameter, NdValuedTemplate aParentTemplate)
  {
    template = aTemplate;
    parameter = aParameter;
    parentTemplate = aParentTemplate;
  }

  public String getMessage()
  {
    // The placeholder form takes precedence. Otherwise the message reads the parameter, which the
    // parameter constructors supply.
    if (placeholder != null)
    {
      return NdStrings.formatTwo("CircularReferenceFromPlaceholder", template.getInternalName(), placeholder.getReference());
    }
    else
    {
      // Without a parent template, the message names the parameter's own containing template. The
      // three-argument constructor's parent template is named instead when it is present.
      if (parentTemplate == null)
      {
        return NdStrings.formatThree("CircularReferenceFromParameter", template.getInternalName(),
                                   parameter.getName(),
                                   parameter.getContainingTemplate().getInternalName());
      }
      else
      {
        return NdStrings.formatThree("ParameterReferencesParentThroughList", parameter.getName(),
                                                 template.getInternalName(),
                                                 parentTemplate.getInternalName());
      }
    }
  }
}
