/*
 * Reads property assignments out of structured-initializer text. getAllNamedObjectPropertyValues
 * parses the text into named content and groups its assignments into tables: one per nested
 * object, plus one for plain assignments. getNamedObjectPropertyValue builds those tables and
 * picks a single property from them. No state is kept between calls.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.RuleXmlWriter;
import com.quarilix.template.engine.ContentParseException;
import com.quarilix.template.engine.ResourceNameFilter;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;

public class NdNamedObjectInitializerSupport
{
    /**
     * Returns a table that maps section names to property tables. An assignment whose value is
     * itself a structured initializer gets its own table under its identifier; other assignments
     * go into one table under initialSection, added only if non-empty. For example, with
     * initialSection "main", a plain assignment a of 1 and an assignment b holding c of 2 give
     * main → {a → 1} and b → {c → 2}. Returns null when parsing yields nothing.
     */
    public static Hashtable getAllNamedObjectPropertyValues (String objectInitializer,
            String initialSection)
      throws NdTemplateException
    {
        // An empty initializer or a null section name is rejected before any parsing.
        if (objectInitializer.length () == 0 || initialSection == null)
        {
            throw new NdTemplateException (
                    NdStrings.formatTwo ("InvalidArgumentName", initialSection,
                        "NdNamedObjectInitializerSupport"));
        }

        NdDefProjectResource oPr = new NdDefProjectResource ();
        ResourceNameFilter homeOnly = new ResourceNameFilter (
                               oPr,
                               new String[0]);
        RuleXmlWriter sWriter = new RuleXmlWriter (homeOnly);
        NamedContentExtractor nContent = new NamedContentExtractor ();

        NdNamedContent parsed = null;

        try
        {
            parsed = (NdNamedContent) sWriter.parseFragment (
                    objectInitializer, 1, "structured-initializer");
        }
        catch (ContentParseException wrapMe)
        {
            // Parse errors leave as an unchecked wrapped exception, not as NdTemplateException.
            throw new NdWrappedRuntimeException (wrapMe);
        }

        Hashtable retValue = null;
        
        if (parsed != null)
        {
            // Asks the extractor to recurse, so assignments are collected from below the parsed
            // root.
            nContent.setAlwaysRecurse (true);
            NdNamedContent assignments[] = nContent.findNamedContents (
                    parsed, "assignment");
            retValue = new Hashtable (assignments.length);
            Hashtable inlineHash = new Hashtable (10, (float) 1.0);

            for (int idx = 0; idx < assignments.length; idx++)
            {
                String localSection = nContent.extractText (
                        nContent.findSection (assignments[idx], "identifier", null, null));

                NdNamedContent nestedObject = nContent.findSection (
                        assignments[idx], "structured-initializer", null, null);

                if (nestedObject != null)
                {
                    NdNamedContent nestedAssignments[] = nContent.findNamedContents (
                            nestedObject, "assignment");
                    Hashtable nestedHash = new Hashtable (nestedAssignments.length);
                    for (int idx2 = 0; idx2 < nestedAssignments.length; idx2++)
                    {
                        // Element 0 of an assignment is taken as its name and element 1 as its
                        // value text.
                        nestedHash.put (nContent.extractText ((NdNamedContent)
                                nestedAssignments[idx2].getElementAt (0)),
                            nContent.extractText ((NdNamedContent)
                                nestedAssignments[idx2].getElementAt (1)));
                    }

                    retValue.put (localSection, nestedHash);
                }
                else
                    inlineHash.put (nContent.extractText ((NdNamedContent)
                      assignments[idx].getElementAt (0)),
                    nContent.extractText ((NdNamedContent)
                      assignments[idx].getElementAt (1)));
            }

            if (inlineHash.size () > 0)
                retValue.put (initialSection, inlineHash);
        }


        return retValue;

    }



  /**
   * With propertyName set, reads propertyName from the table of nestedSection. With propertyName
   * null, reads nestedSection as a property of initialSection's table. A missing table throws; a
   * missing property in a found table returns null.
   */
  public static String getNamedObjectPropertyValue (String objectInitializer,
             String initialSection, String nestedSection, String propertyName)
       throws NdTemplateException
   {
        String localProperty = propertyName;

        Hashtable allProperties = getAllNamedObjectPropertyValues (objectInitializer,
                initialSection);
        // An empty table makes a missing section reach the exception below instead of failing on
        // null.
        if (allProperties == null)
            allProperties = new Hashtable ();


         Hashtable nestedProperties;

         if (propertyName != null)
             nestedProperties = (Hashtable) allProperties.get (nestedSection);
        else
        {
            // Without a property name, the third argument names a property of the initial section
            nestedProperties = (Hashtable) allProperties.get (initialSection);
            localProperty = nestedSection;
        }

        if (nestedProperties != null)
            return (String) nestedProperties.get (localProperty);
        else
             throw new NdTemplateException (
                    NdStrings.formatTwo ("UnableToFindPropertyInInitialSection", propertyName,
                                nestedSection));
   }



}
