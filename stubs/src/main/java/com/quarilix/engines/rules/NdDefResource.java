// Stand-in for the rule engine's NdDefResource: a resource that keeps the lines its reader gives it and hands them to
// its writer when saved.
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

public class NdDefResource implements NdResource
{
    private String location;
    private NdResource parent;
    private NdDefResourceReader reader;
    private NdDefResourceWriter writer;
    private boolean modified;
    private String[] lines = new String[0];

    public NdDefResource()
    {
        reader = new NdDefResourceReader();
        writer = new NdDefResourceWriter();
    }

    /**
     * Creates a resource of the named class and loads it from the lines given. The class
     * loading context is handed to a project.
     */
    public static NdResource createLoadedResource(String className, String[] lines,
                                                  NdClassLoadingContext classLoadingContext)
        throws NdResourceException
    {
        NdDefResource resource = newInstance(className);
        if (resource instanceof NdDefProjectResource) {
            ((NdDefProjectResource) resource).setClassLoadingContext(classLoadingContext);
        }
        resource.setReader(new StringArrayReader(lines));
        resource.load(null, null);
        return resource;
    }

    /**
     * Makes a copy of the resource of its own class, holding the same location and lines. The
     * location type of the copy is not changed.
     */
    public static NdResource cloneResource(NdResource source, int locationType)
        throws NdResourceException
    {
        NdDefResource original = (NdDefResource) source;
        NdDefResource copy = newInstance(original.getClass().getName());
        copy.preClone(original);
        copy.location = original.location;
        copy.lines = original.lines.clone();
        copy.postClone(original);
        return copy;
    }

    static NdDefResource newInstance(String className) throws NdResourceException
    {
        try {
            return (NdDefResource) Class.forName(className).newInstance();
        }
        catch (Exception e) {
            throw new NdResourceException(e);
        }
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public NdResource getParent()
    {
        return parent;
    }

    public void setParent(NdResource parent)
    {
        this.parent = parent;
    }

    public NdDefResourceReader getReader()
    {
        return reader;
    }

    public void setReader(NdDefResourceReader reader)
    {
        this.reader = reader;
    }

    public NdDefResourceWriter getWriter()
    {
        return writer;
    }

    public void setWriter(NdDefResourceWriter writer)
    {
        this.writer = writer;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * Whether the resource's content is plain text.
     */
    public boolean isStringBased()
    {
        return true;
    }

    /**
     * The stand-in has nothing to set up beyond what loading kept.
     */
    public void initialize() throws NdResourceException
    {
    }

    public void load(NdResource resource, String qualifier) throws NdResourceException
    {
        preLoad(resource, qualifier);
        load(reader);
        postLoad(resource, qualifier);
        modified = false;
    }

    public void save() throws NdResourceException
    {
        save(writer);
        modified = false;
    }

    public String getResourceClassName(int type) throws NdResourceException
    {
        return getClass().getName();
    }

    protected void load(NdDefResourceReader reader) throws NdResourceException
    {
        lines = reader.readLines(this, location);
    }

    protected void save(NdDefResourceWriter writer) throws NdResourceException
    {
        writer.writeLines(this, location, lines);
    }

    protected String[] getLines()
    {
        return lines;
    }

    protected void setLines(String[] lines)
    {
        this.lines = lines;
        modified = true;
    }

    protected void preLoad(NdResource resource, String qualifier) throws NdResourceException
    {
    }

    protected void postLoad(NdResource resource, String qualifier) throws NdResourceException
    {
    }

    protected void preClone(NdResource source) throws NdResourceException
    {
    }

    protected void postClone(NdResource source) throws NdResourceException
    {
    }

    /**
     * Hooks around restoring a serialized resource; the stand-in restores none, so nothing calls
     * them, but subclasses extend them.
     */
    protected void preLoadSerialized() throws NdResourceException
    {
    }

    protected void postLoadSerialized() throws NdResourceException
    {
    }
}
