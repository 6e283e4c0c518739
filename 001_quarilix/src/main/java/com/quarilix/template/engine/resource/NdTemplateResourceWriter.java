package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceWriter;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdText;

import java.util.Vector;

/**
 * Class used to write the contents of a plain text resource file into a 
 * template repository accessed by a template project resource.
 */
public class NdTemplateResourceWriter extends NdDefResourceWriter
        implements NdInnovatorConstants
{
  private static final String resourceKeyword = "resource";
  private String sectionName;
  private String[] lines;

  /**
   * Creates a writer that stores the content in the named section.
   */
  public NdTemplateResourceWriter(String name)
  {
    this.sectionName = name;
  }

  /**
   * The lines are copied before anything can fail, so getLines returns them even after a failed
   * write. Each call adds a new section named after this writer to the resource's structured
   * template.
   */
  public void writeLines(NdResource res, String location,
                         String[] lines) throws NdResourceException
  {
    this.lines = new String[lines.length];
    System.arraycopy(lines, 0, this.lines, 0, lines.length);

    NdTemplateManager tm;
    NdTemplateResource templRes;
    try
    {
      templRes = (NdTemplateResource) res;
       
      // A resource that is not a template resource fails here, before the lock is taken.
      tm = templRes.getManager();
    }
    catch (ClassCastException cce)
    {
      throw new NdResourceException(cce);
    }

    tm.acquireLock();
    try
    {
      NdStructuredTemplate template 
	  = (NdStructuredTemplate) templRes.getTemplate();   
      templRes.setTemplate(template);

      NdNamedContent content = generateResourceContent(lines);
      NdContentSection section 
	  = new NdContentSection(sectionName, false);
      section.addElement(content);
      template.addContentSection(section);
    }
    catch (ClassCastException cce)
    {
      /* Expect this exception if the template is not structured */
      throw new NdResourceException(NdStrings.formatWithOneArg(
                                      "LocationNotStructuredTemplate", location), cce);
    }
    catch (Exception e)
    {
      throw new NdResourceException(NdStrings.formatWithOneArg(
                                      "ErrorInResource", location), e);
    }
    finally
    {
      tm.releaseLock();
    }
  }

  /**
   * Return what would be (or was) written into the repository.
   */
  public String[] getLines()
  {
    return lines;
  }

  /**
   * Given key value pairs and resource entries, generate
   * template content to hold those values and return the
   * NdNamedContent instance. Caller must add it to a section
   * to make it effective. (Called directly within writeLines.)
   */
  public static NdNamedContent generateResourceContent(String[] lines)
  {
    NdNamedContent content = new NdNamedContent("content");
    /*
      Items that precede the first resource entry go into the prologue.
    */
    NdNamedContent currElement = new NdNamedContent("prologue");
    content.addElement(currElement);

    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i].trim();
      if (line.length() == 0)
      {
        continue;
      }
      int separator = line.indexOf(':');
      if (separator == -1)
      {
        throw new IllegalStateException(NdStrings.formatWithOneArg(
                "InvalidEntry", lines[i]));
      }
      String key = line.substring(0, separator).trim();
      String value = line.substring(separator + 1).trim();
      if (key.equals(resourceKeyword))
      {
        /* A resource entry starts a new element */
        currElement = new NdNamedContent("element");
        content.addElement(currElement);
        NdNamedContent elementName = new NdNamedContent(
                "name");
        currElement.addElement(elementName);
        elementName.addElement(new NdText(value));
      }
      else
      {
        NdNamedContent item = new NdNamedContent("item");
        currElement.addElement(item);
        NdNamedContent name = new NdNamedContent("name");
        item.addElement(name);
        name.addElement(new NdText(key));
        NdNamedContent valueElem = new NdNamedContent(
                "value");
        item.addElement(valueElem);
        valueElem.addElement(new NdText(value));
      }
    }
    return content;
  }

  /**
   * Splits on '\n' only. Any '\r' is removed later by the trim. "a\n\nb" gives "a", "", "b". A
   * trailing newline adds no empty line, and an empty string gives no lines.
   */
  public void writeString(NdResource res, String location,
                          String cont) throws NdResourceException
  {
    Vector stringVec = new Vector();
    int crPos = 0;
    int nextPos = 0;
    int maxPos = cont.length();
    while (crPos < maxPos)
    {
      crPos = cont.indexOf('\n', nextPos);
      if (crPos == -1)
      {
        stringVec.addElement(cont.substring(nextPos));
        break;
      }
      else
      {
        stringVec.addElement(cont.substring(nextPos, crPos));
        crPos++;
        nextPos = crPos;
      }
    }
    String[] lines = new String[stringVec.size()];
    stringVec.copyInto(lines);
    writeLines(res, location, lines);
  }
}
