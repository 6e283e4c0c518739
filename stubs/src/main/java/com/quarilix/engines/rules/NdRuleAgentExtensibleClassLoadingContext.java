// Stand-in for the rule engine's NdRuleAgentExtensibleClassLoadingContext: a class loading context whose classpath can
// be extended, over a parent class loader; it hands on to the extensible context of com.quarilix.util.
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NdRuleAgentExtensibleClassLoadingContext implements NdExtensibleClassLoadingContext
{
    private NdExtensibleClassLoadingContext context;

    public NdRuleAgentExtensibleClassLoadingContext()
    {
        this(null);
    }

    public NdRuleAgentExtensibleClassLoadingContext(final ClassLoader parent)
    {
        NdClassLoadingContext parentContext = parent == null ? null : new NdClassLoadingContext() {
            public Class classForName(String className) throws ClassNotFoundException
            {
                return Class.forName(className, true, parent);
            }

            public URL getResource(String name)
            {
                return parent.getResource(name);
            }

            public InputStream getResourceAsStream(String name)
            {
                return parent.getResourceAsStream(name);
            }
        };
        context = (NdExtensibleClassLoadingContext)
            NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(null, parentContext);
    }

    public Class classForName(String className) throws ClassNotFoundException
    {
        return context.classForName(className);
    }

    public URL getResource(String name)
    {
        return context.getResource(name);
    }

    public InputStream getResourceAsStream(String name)
    {
        return context.getResourceAsStream(name);
    }

    public void addClasspathEntries(String[] entries) throws IOException
    {
        context.addClasspathEntries(entries);
    }

    public String[] getClasspathEntries()
    {
        return context.getClasspathEntries();
    }

    public void resetClasspathEntries()
    {
        context.resetClasspathEntries();
    }

    public URL[] getURLs()
    {
        return context.getURLs();
    }
}
