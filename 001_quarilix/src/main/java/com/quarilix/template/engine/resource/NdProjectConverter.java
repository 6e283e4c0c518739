package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdHiddenSystemClassProviderResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.objects.base.NdExternalClassProviderConsumer;
import com.quarilix.template.engine.NdTemplate;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class which converts existing resources referenced by a project to
 * metaphor-enabled resources.
 */
public class NdProjectConverter implements NdTemplateResourceConstants
{
    /**
     * Maps the class name stored in a resource's "class" property to the class of its
     * metaphor-enabled replacement. Names not in the map are left unconverted.
     */
    private static Hashtable converterMap;

    /**
     * Only static methods are used, so instances are never created.
     */
    private NdProjectConverter()
    {
    }

    static {
        // A capacity of 101 with load factor 1.0 holds the fourteen entries below without
        // rehashing.
        converterMap = new Hashtable(101, 1.0f);
        converterMap.put("com.quarilix.engines.rules.java.NdFileJavaClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.java.NdStringJavaClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.java.NdURLJavaClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateJavaClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.jdbc.NdFileJDBCClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.jdbc.NdStringJDBCClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.jdbc.NdURLJDBCClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateJDBCClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.com.NdFileComClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateComClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.com.NdStringComClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateComClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.com.NdURLComClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateComClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.xml.NdFileXmlClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.xml.NdStringXmlClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.xml.NdURLXmlClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateXmlClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.cobol.NdCobolFileXmlClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateCobolXmlClassProviderResource");
        converterMap.put("com.quarilix.engines.rules.cobol.NdCobolStringXmlClassProviderResource",
            "com.quarilix.template.engine.resource.NdTemplateCobolXmlClassProviderResource");
    }

    /**
     * Converts resources within the project referenced by the supplied resource to
     * metaphor-enabled resources. An array of data source connection strings may be
     * specified, which is stored on each converted resource.
     *
     * @param projectResource the project resource referencing the source resources
     *        to convert to metaphor-enabled resources.
     * @param connections a list of data source connections already made
     * @param template an already loaded template to load the converted resources with
     * @throws NdResourceException if an error occurs trying to convert the source resources
     */
    public static void convert(NdDefProjectResource projectResource, String[] connections,
        NdTemplate template) throws NdResourceException
    {
        try {
            NdDefResourceReader reader = projectResource.getReader();
            // The array is taken before any replacement, so index i still names the original slot
            // when the new resource is inserted.
            NdResource[] subResources = projectResource.getResources();
            for (int i = 0; i < subResources.length; i++) {
                // Hidden system class provider resources are skipped even if their class name
                // appears in the map.
                if (subResources[i] instanceof NdHiddenSystemClassProviderResource) {
                    // don't convert implicit user and system classpath entries
                    continue;
                }
                else {
                    String resourceLocation = subResources[i].getLocation();
                    // The old class name is read from the stored properties under the resource
                    // location, not from the loaded object.
                    String resourceClassName = reader.getResourceStringProperty
                        (resourceLocation, "class");
                    String newResourceClassName =
                        (String)converterMap.get(resourceClassName);
                    if (newResourceClassName != null) {
                        // convert the old resource to a new resource
                        NdTemplateResource resource = (NdTemplateResource)
                            Class.forName(newResourceClassName).newInstance();
                        // replace the old resource with the new one
                        projectResource.removeResource(subResources[i]);
                        // The new resource is inserted at the index of the removed one, so the
                        // project keeps its resource order.
                        projectResource.insertResourceAt(resource, i);
                        resource.setLocation(resourceLocation);
                        if (resource instanceof NdExternalClassProviderConsumer) {
                            // be sure to reference the project class resolver
                            ((NdExternalClassProviderConsumer)resource).setClassProviderProvider
                                (projectResource.getClassProviderProvider());
                        }
                        // Null connections leave any stored "connection" property as it is.
                        if (connections != null) {
                            // store the data source connections on the new resource
                            reader.setResourceStringArrayProperty(resourceLocation,
                                "connection", connections);
                        }
                        // Loading comes last so it sees the class provider, connections and
                        // template set above. Without a template, the new resource is left
                        // unloaded.
                        if (template != null) {
                            // update the template of the new resource
                            resource.setTemplate(template);
                            // and load it
                            resource.load(projectResource, resourceLocation);
                        }
                    }
                }
            }
        } catch (NdResourceException e) {
            // Resource exceptions pass through unwrapped; reflection and other failures are
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new NdResourceException(e);
        }
    }

    /**
     * Converts resources within the project referenced by the supplied resource to
     * metaphor-enabled resources. A Hashtable of data source connection strings is
     * turned into "key|value" entries and passed on to the array-based overload.
     *
     * @param projectResource the project resource referencing the source resources
     *        to convert to metaphor-enabled resources.
     * @param connections a Hashtable of data source connections already made
     * @param template an already loaded template to load the converted resources with
     * @throws NdResourceException if an error occurs trying to convert the source resources
     */
    public static void convert(NdDefProjectResource projectResource, Hashtable connections,
        NdTemplate template) throws NdResourceException
    {
        // connections must not be null here, unlike in the array overload. Each entry becomes
        // "key|value", e.g. key "db1" with value "src" gives "db1|src". Entries follow the
        // Hashtable's enumeration order.
        String[] conList = new String[connections.size()];
        int i = 0;
        StringBuffer buffer = new StringBuffer();
        for (Enumeration e = connections.keys(); e.hasMoreElements();) {
            // The buffer is reused for each entry, so it is cleared first.
            buffer.setLength(0);
            Object key = e.nextElement();
            buffer.append(key);
            buffer.append('|');
            buffer.append(connections.get(key));
            conList[i++] = buffer.toString();
        }
        convert(projectResource, conList, template);
    }
}
