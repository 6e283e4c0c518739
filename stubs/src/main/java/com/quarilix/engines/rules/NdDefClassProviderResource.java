// Stand-in for the rule engine's NdDefClassProviderResource: a class provider resource that keeps its lines, which
// name the classes to import, and makes a class provider that imports none of them.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProviderConsumer;
import com.quarilix.objects.base.NdExternalClassProviderProvider;

import java.util.Vector;

public abstract class NdDefClassProviderResource extends NdDefResource
    implements NdClassProviderResource, NdExternalClassProviderConsumer
{
    private NdExternalClassProvider classProvider;
    private NdExternalClassProviderProvider classProviderProvider;
    private boolean classProviderAutoAdded = true;

    protected NdDefClassProviderResource()
    {
    }

    /**
     * Creates a class provider resource of the named class, loaded from the lines of every
     * source in turn.
     */
    public static NdClassProviderResource createLoadedClassProviderResource(
        NdExternalClassProviderProvider registry, String className, NdResourceSource[] sources)
        throws NdResourceException
    {
        NdDefClassProviderResource resource = (NdDefClassProviderResource) newInstance(className);
        Vector lines = new Vector();
        for (int i = 0; i < sources.length; i++) {
            String[] sourceLines = sources[i].getSourceLines();
            for (int j = 0; j < sourceLines.length; j++) {
                lines.addElement(sourceLines[j]);
            }
        }
        String[] all = new String[lines.size()];
        lines.copyInto(all);
        resource.setClassProviderProvider(registry);
        resource.setReader(new StringArrayReader(all));
        resource.load(null, null);
        return resource;
    }

    public NdExternalClassProvider getClassProvider()
    {
        if (classProvider == null) {
            classProvider = createClassProvider();
            if (classProvider instanceof NdExternalClassProviderConsumer) {
                ((NdExternalClassProviderConsumer) classProvider).setClassProviderProvider(classProviderProvider);
            }
        }
        return classProvider;
    }

    protected abstract NdExternalClassProvider createClassProvider();

    /**
     * Loads the class named by the tag; a missing class is reported unchecked.
     */
    protected static Class loadTag(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    public void setClassProviderProvider(NdExternalClassProviderProvider classProviderProvider)
    {
        this.classProviderProvider = classProviderProvider;
        if (classProvider instanceof NdExternalClassProviderConsumer) {
            ((NdExternalClassProviderConsumer) classProvider).setClassProviderProvider(classProviderProvider);
        }
    }

    /**
     * Whether the resource's provider is added to its project's providers by itself.
     */
    public void setClassProviderAutoAdded(boolean classProviderAutoAdded)
    {
        this.classProviderAutoAdded = classProviderAutoAdded;
    }

    /**
     * The non-blank lines of the resource.
     */
    protected String[] getNamedLines()
    {
        String[] lines = getLines();
        Vector names = new Vector();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() > 0) {
                names.addElement(lines[i].trim());
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }
}
