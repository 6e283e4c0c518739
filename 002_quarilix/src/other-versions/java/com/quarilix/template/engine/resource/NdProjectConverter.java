/*
 * Rewrites a project's class-provider resources in place. Each resource whose stored 'class'
 * property appears in a fixed mapping is replaced by a newly instantiated template-engine resource
 * at the same index, with the same location. The replacement receives the project's class-provider
 * provider when it accepts one. When connection strings are given, they are written into its
 * stored properties. When a template is given, the replacement is bound to it and loaded. A second
 * entry point turns a map of connection settings into 'key|value' strings and delegates to the
 * first.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdHiddenSystemClassProviderResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.objects.base.NdExternalClassProviderConsumer;
import com.quarilix.template.engine.NdTemplate;

import java.util.Enumeration;
import java.util.Hashtable;

public class NdProjectConverter implements NdTemplateResourceConstants
{
    /**
     * Maps a stored resource class name to the template-engine class that replaces it; the file,
     * string and URL variants of each provider kind share one replacement.
     */
    private static Hashtable resourceClassMap = new Hashtable(101, 1.0F);

    static
    {
        resourceClassMap.put("com.quarilix.engines.rules.java.NdFileJavaClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.java.NdStringJavaClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.java.NdURLJavaClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.jdbc.NdFileJDBCClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.jdbc.NdStringJDBCClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.jdbc.NdURLJDBCClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.com.NdFileComClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateComClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.com.NdStringComClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateComClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.com.NdURLComClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateComClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.xml.NdFileXmlClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.xml.NdStringXmlClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource");
        resourceClassMap.put("com.quarilix.engines.rules.xml.NdURLXmlClassProviderResource",
                "com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource");
    }

    /**
     * Constructs an instance.
     */
    private NdProjectConverter()
    {
    }

    /**
     * Converts any class-provider resources from the rules engine DOM to
     * the template engine DOM, optionally setting them to use connection
     * strings given as parameters.
     */

    public static void convert(NdDefProjectResource projectRsrc,
                               String[] connPairs,
                               NdTemplate template)
        throws NdResourceException
    {
        try
        {
            NdDefResourceReader rsrcReader =
                ((NdDefResource) projectRsrc).getReader();
            // The loop walks this array taken before any change; each replacement is reinserted at
            // the same index i it was read from.
            NdResource[] rsrcArray = projectRsrc.getResources();

            for (int i = 0; i < rsrcArray.length; i++)
            {
                // Hidden system providers are left in place and not converted.
                if (rsrcArray[i] instanceof NdHiddenSystemClassProviderResource)
                {
                    continue;
                }

                String rsrcLoc = rsrcArray[i].getLocation();
                String classProp = rsrcReader.getResourceStringProperty(rsrcLoc, "class");
                // A class name absent from the map leaves that resource unchanged.
                String newClassName = (String) resourceClassMap.get(classProp);

                if (newClassName != null)
                {
                    // Replacement classes are created by name through their no-argument
                    // constructor.
                    NdTemplateResource newRsrc =
                        (NdTemplateResource) Class.forName(newClassName).newInstance();

                    // The old resource's location is carried over on the next line, so the stored
                    // properties read above stay keyed to the replacement.
                    projectRsrc.removeResource(rsrcArray[i]);
                    projectRsrc.insertResourceAt(newRsrc, i);

                    ((NdResource) newRsrc).setLocation(rsrcLoc);

                    if (newRsrc instanceof NdExternalClassProviderConsumer)
                    {
                        NdExternalClassProviderConsumer ecpc =
                            (NdExternalClassProviderConsumer) newRsrc;

                        // Only replacements that accept a class-provider provider are given the
                        // project's provider.
                        ecpc.setClassProviderProvider(projectRsrc.getClassProviderProvider());
                    }

                    if (connPairs != null)
                    {
                        // Overwrites the stored 'connection' property for each converted resource,
                        // for example with the 'key|value' strings built by the overload below.
                        rsrcReader.setResourceStringArrayProperty(rsrcLoc, "connection", connPairs);
                    }

                    // Without a template, the resource is swapped but neither bound nor loaded.
                    if (template != null)
                    {
                        // The template is set before load is called on the new resource.
                        newRsrc.setTemplate(template);

                        ((NdResource) newRsrc).load(projectRsrc, rsrcLoc);
                    }
                }
            }
        }
        catch (NdResourceException e)
        {
            // Rethrown unchanged, so only other failures, such as a missing or uninstantiable
            // class, get wrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new NdResourceException(e);
        }
    }

    /**
     * Builds one 'key|value' string per map entry in the map's enumeration order, so {host=db1}
     * gives 'host|db1'. An empty map yields an empty, non-null array, which still overwrites the
     * connection property of each converted resource.
     */
    public static void convert(NdDefProjectResource projectRsrc,
                               Hashtable connMap,
                               NdTemplate template)
        throws NdResourceException
    {
        int n = 0;
        String[] connPairs = new String[connMap.size()];
        StringBuffer pair = new StringBuffer();
        Enumeration enumer = connMap.keys();

        while (enumer.hasMoreElements())
        {
            // One buffer is reused, and clearing it on each pass keeps earlier pairs out of the
            // next one.
            pair.setLength(0);

            Object key = enumer.nextElement();

            pair.append(key);
            pair.append('|');
            pair.append(connMap.get(key));

            connPairs[n++] = pair.toString();
        }

        convert(projectRsrc, connPairs, template);
    }
}
