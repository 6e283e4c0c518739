/*
 * Editable content of a smart-forms page, built from getter and setter pairs over typed
 * sub-contents. The page model, XHTML and CSS are each held as model content, next to an external
 * collection and an event-rule holder. The document type is text content, and parameters and
 * variables use the same meta-collection type as a form's. The page also holds management
 * properties and exposes a public clone.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;

public abstract interface NdPromSmartFormsPageContent extends NdPromEntityContent, NdPromNamedContent, NdPromEntityManagementPropertiesHolder, Cloneable, NdPromSmartFormsEntityContent
{
  /**
   * Model, XHTML and CSS share one content type, so each setter accepts any model content.
   */
  public abstract NdPromSmartFormsModelContent getPageModelContent();

  public abstract void setPageModelContent(NdPromSmartFormsModelContent paramNdPromSmartFormsModelContent);

  public abstract NdPromSmartFormsModelContent getPageXhtmlContent();

  public abstract void setPageXhtmlContent(NdPromSmartFormsModelContent paramNdPromSmartFormsModelContent);

  public abstract NdPromSmartFormsModelContent getPageCssContent();

  public abstract void setPageCssContent(NdPromSmartFormsModelContent paramNdPromSmartFormsModelContent);

  public abstract NdPromSmartFormsExternalCollectionContent getExternalCollectionContent();

  public abstract void setExternalCollectionContent(NdPromSmartFormsExternalCollectionContent paramNdPromSmartFormsExternalCollectionContent);

  public abstract EventRuleHolder getEventRuleCollectionContent();

  public abstract void setEventRuleCollectionContent(EventRuleHolder paramEventRuleHolder);

  public abstract NdPromTextContent getDocumentTypeContent();

  public abstract void setDocumentTypeContent(NdPromTextContent paramNdPromTextContent);

  /**
   * Same collection type as the form's parameters and variables, so those collections can be
   * passed between page and form content.
   */
  public abstract NdPromSmartFormsMetaCollectionContent getParameterContents();

  public abstract void setParameterContents(NdPromSmartFormsMetaCollectionContent paramNdPromSmartFormsMetaCollectionContent);

  public abstract NdPromSmartFormsMetaCollectionContent getVariableContents();

  public abstract void setVariableContents(NdPromSmartFormsMetaCollectionContent paramNdPromSmartFormsMetaCollectionContent);

  public abstract Object clone();
}
