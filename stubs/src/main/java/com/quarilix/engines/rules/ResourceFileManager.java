// Stand-in for the rule engine's ResourceFileManager: reads and writes the text of resource files.
package com.quarilix.engines.rules;

public class ResourceFileManager
{
    public ResourceFileManager()
    {
    }

    public String readFile(String path) throws NdResourceException
    {
        return new NdDefResourceReader().readString(null, path);
    }

    public void writeFile(String path, String content) throws NdResourceException
    {
        new NdDefResourceWriter().writeString(null, path, content);
    }
}
