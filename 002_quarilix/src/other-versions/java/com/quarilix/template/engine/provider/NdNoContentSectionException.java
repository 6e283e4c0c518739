/*
 * Exception signalling that a named content section is missing from a template; it keeps the
 * section name and template, and builds its message from them on request.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Exception thrown when a named content section cannot be found in a template.
 */
public class NdNoContentSectionException extends NdTemplateException
{
   private String section;
   private NdTemplate template;

   public NdNoContentSectionException(String section, NdTemplate template)
   {
      super();
      this.section=section;
      this.template=template;
   }

   public String getSection()
   {
      return section;
   }

   public NdTemplate getTemplate()
   {
      return template;
   }

   public String getMessage()
   {
      // The constructor passes no message to the superclass, so the text comes from here, using
      // the template's internal name.
      return NdStrings.formatWithTwo("UnableToFindContentSection", section,
                 template.getInternalName());
   }
}
