/*
 * Template exception naming a value provider together with the valued template and current element
 * taken from the provider context, formatted into the ProviderRecursiveInvocation message.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

public class NdProviderRecursiveInvocationException extends NdTemplateException
{
  private NdTemplateValueProvider provider;
  private NdValuedTemplate valuedTemplate;
  private NdInstantiationElement element;

  /**
   * Package-private; the context must be non-null since both accessors are called on it, and the
   * provider must be non-null because getMessage calls getClass on it.
   */
  NdProviderRecursiveInvocationException(NdTemplateValueProvider provider,
    NdProviderContext context)
  {
    this.provider = provider;
    this.valuedTemplate = context.getValuedTemplate();
    this.element = context.getCurrentElement();
  }

  public String getMessage()
  {
    // Each missing field falls back to localized placeholder text, so the message can always be
    // built.
    String templateName = valuedTemplate != null ?
      valuedTemplate.getInternalName().getName() :
      NdStrings.getText("ValuedTemplateNotSpecified");

    String elementPath = element != null ? element.getPath() :
      NdStrings.getText("ElementNotSpecified");

    return NdStrings.formatWithThree("ProviderRecursiveInvocation",
      provider.getClass().getName(), templateName, elementPath);
  }
}
