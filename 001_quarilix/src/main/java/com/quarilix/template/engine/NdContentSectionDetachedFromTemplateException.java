/*
 * Signals that a content section is no longer attached to its template, with a message built from
 * the ContentSectionDetachedFromTemplate string, the section name and the placeholder reference.
 */
package com.quarilix.template.engine;

public class NdContentSectionDetachedFromTemplateException extends NdTemplateException {
  
  private transient NdContentSection section;
  private transient NdPlaceholder placeholder;
  
  public NdContentSectionDetachedFromTemplateException(NdContentSection section,
      NdPlaceholder placeholder) {
    
    this.section = section;
    this.placeholder = placeholder;
  }

  public String getMessage() {
    
    // The message is built once and cached in the inherited field.
    if (exceptionMessage == null)
      exceptionMessage = createMessage();
    
    return exceptionMessage;
  }

  public String createMessage() {
    
    return NdStrings.format2("ContentSectionDetachedFromTemplate", section.getSectionName(),
      placeholder.getReference());
  }
}
