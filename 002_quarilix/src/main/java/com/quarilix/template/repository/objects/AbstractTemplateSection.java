package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;

/**
 * A Template Section.
 */
abstract class AbstractTemplateSection
  extends TemplateElement
{
  protected AbstractTemplateSection(String elementName,
      TemplateDirectory parentDirectory)
  {
    super(elementName, parentDirectory);
  }

/**
 * Find the <code>NdNamedContent</code> with the specified name in the specified
 * section.
 * @param sectionName the section name.
 * @param contentName the content name.
 * @return the named content, or <code>null</code> if it wasn't found.
 */
  protected final NdNamedContent findNamedContent(String sectionName,
      String contentName)
  {
    try
    {
      ensureParsed();
    }
    catch(NdTemplateRepositoryException parseError)
    {
      parseError.printStackTrace();
      return null;
    }

    NdContentElement[] elements =
      lookupContentSection(sectionName).getElements();
    NdNamedContent matchedContent = null;
    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i] instanceof NdNamedContent)
      {
        NdNamedContent content = (NdNamedContent)elements[i];
        // An exact, case-sensitive match; when names repeat, the first one in section order wins.
        if (content.getName().equals(contentName))
        {
          matchedContent = content;
          break;
        }
      }
    }

    return matchedContent;
  }
}
