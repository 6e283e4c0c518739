/*
 * Signals that a named content section is missing from a template. The message is built on the
 * first getMessage call and cached in the inherited exceptionMessage field. The template field is
 * transient, so it is null after deserialization.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TemplateLocationNames;

public class NdNoContentSectionException extends NdTemplateException
{
  private String            sectionName;
  private transient NdTemplate template;
  
  
  public NdNoContentSectionException(String sectionName, NdTemplate template)
  {
    this.sectionName = sectionName;
    this.template = template;
  }
  
  public String getSection()    { return sectionName; }
  public NdTemplate getTemplate() { return template; }

  /**
   * Later calls reuse the cached text instead of formatting it again.
   */
  public String getMessage()
  {
    if (exceptionMessage == null)
    {
      exceptionMessage = createMessage();
    }
    
    return exceptionMessage;
  }

  public String createMessage()
  {
    return NdStrings.formatTwo("UnableToFindContentSection", sectionName, TemplateLocationNames.describeTemplate(template));
  }
  
}
