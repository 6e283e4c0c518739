// Stand-in for the rule engine's NdDefResourceReader: reads a resource's text from the file at its location and keeps
// the properties of the resources of a project, by location.
package com.quarilix.engines.rules;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDefResourceReader
{
    private Hashtable resourceProperties = new Hashtable();

    public NdDefResourceReader()
    {
    }

    public String readString(NdResource target, String location) throws NdResourceException
    {
        try {
            return new String(Files.readAllBytes(resolve(target, location).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new NdResourceException(e);
        }
    }

    public String[] readLines(NdResource target, String location) throws NdResourceException
    {
        return splitLines(readString(target, location));
    }

    static String joinLines(String[] lines)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(lines[i]);
        }
        return buffer.toString();
    }

    static String[] splitLines(String text)
    {
        if (text.length() == 0) {
            return new String[0];
        }
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.split("\r?\n", -1);
    }

    /**
     * A relative location is taken from the folder of the project file the resource belongs to.
     */
    static File resolve(NdResource target, String location) throws NdResourceException
    {
        if (location == null) {
            throw new NdResourceException("The resource has no location.");
        }
        File file = new File(location);
        NdResource parent = target == null ? null : target.getParent();
        if (!file.isAbsolute() && parent instanceof NdFileProjectResource) {
            File folder = new File(((NdFileProjectResource) parent).getPath());
            file = new File(folder, location);
        }
        return file;
    }

    public void addResource(String location)
    {
        properties(location);
    }

    private Hashtable properties(String location)
    {
        Hashtable properties = (Hashtable) resourceProperties.get(location);
        if (properties == null) {
            properties = new Hashtable();
            resourceProperties.put(location, properties);
        }
        return properties;
    }

    public String getResourceProperty(String location, String key)
    {
        Object value = properties(location).get(key);
        return value instanceof String ? (String) value : null;
    }

    public String getResourceStringProperty(String location, String key)
    {
        return getResourceProperty(location, key);
    }

    public void setResourceProperty(String location, String key, String value) throws NdResourceException
    {
        properties(location).put(key, value);
    }

    public String[] getResourceStringArrayProperty(String location, String key) throws NdResourceException
    {
        Object value = properties(location).get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public void setResourceStringArrayProperty(String location, String key, String[] value)
        throws NdResourceException
    {
        properties(location).put(key, value);
    }

    public void removeResourceProperty(String location, String key) throws NdResourceException
    {
        properties(location).remove(key);
    }

    public String[] getResourcePropertyNames(String location) throws NdResourceException
    {
        Vector names = new Vector();
        for (Enumeration e = properties(location).keys(); e.hasMoreElements(); ) {
            names.addElement(e.nextElement());
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }
}
