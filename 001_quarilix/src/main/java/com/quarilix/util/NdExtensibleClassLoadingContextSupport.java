/*
 * Builds class loading contexts whose class path starts empty and can grow later. A context
 * without entries simply defers to its parent, or to the default loader when it has none. Adding
 * entries builds, on first use, a URLClassLoader over all the entries. That loader's parent is the
 * parent context adapted to a ClassLoader, so the parent is asked first. Adding or resetting
 * entries drops the built loader, so the next lookup builds a fresh one.
 */
package com.quarilix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes extensible class loading contexts: a context whose class path starts empty and grows by
 * {@link NdExtensibleClassLoadingContext#addClasspathEntries}, and that asks its parent context
 * (or, with none, the class loader of the current thread) first.
 */
public class NdExtensibleClassLoadingContextSupport
{
    /**
     * Makes a new extensible context under the given parent. The engine information names the
     * engine the context loads for; the contexts made here are plain Java ones for every engine.
     */
    public static NdClassLoadingContext newExtensibleClassLoadingContext(Object engineInfo, NdClassLoadingContext parent)
    {
        // The engine information is not used, so every engine gets the same kind of context.
        return new ExtensibleContext(parent);
    }

    /**
     * Like {@link #newExtensibleClassLoadingContext}, but where no new context may be made (a
     * security manager refuses new class loaders) the parent is returned instead, or a context
     * over the current class loader if there is no parent.
     */
    public static NdClassLoadingContext tryNewExtensibleClassLoadingContext(Object engineInfo, NdClassLoadingContext parent)
    {
        try
        {
            return newExtensibleClassLoadingContext(engineInfo, parent);
        }
        catch (SecurityException e)
        {
            // Giving a context a parent builds a new class loader at construction, and a security
            // manager may refuse that. The fallback without a parent builds none at construction.
            return parent != null ? parent : new ExtensibleContext(null);
        }
    }

    private static ClassLoader defaultClassLoader()
    {
        // The thread's context loader is preferred, falling back to the loader of this class.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : NdExtensibleClassLoadingContextSupport.class.getClassLoader();
    }

    private static URL toURL(String entry) throws IOException
    {
        // The test requires ":/" after the second character, so "file:/lib/a.jar" is tried as a
        // URL while "C:/lib/a.jar" is taken as a path.
        if (entry.indexOf(":/") > 1)
        {
            try
            {
                return new URL(entry);
            }
            catch (MalformedURLException e)
            {
                // not a URL: taken as a path below
            }
        }
        File file = new File(entry);
        if (!file.exists())
        {
            throw new IOException("Class path entry not found: " + entry);
        }
        // The canonical path makes two spellings of one file give the same URL.
        return file.getCanonicalFile().toURI().toURL();
    }

    private static final class ExtensibleContext implements NdExtensibleClassLoadingContext
    {
        private final NdClassLoadingContext parent;
        private final ClassLoader parentLoader;
        /**
         * Holds the entries as given and their URLs. The two lists are parallel and change
         * together.
         */
        private final List entries = new ArrayList();
        private final List urls = new ArrayList();
        /**
         * Holds the loader built lazily over the current URLs. It is null until the next lookup
         * after any change.
         */
        private URLClassLoader loader;

        ExtensibleContext(NdClassLoadingContext parent)
        {
            this.parent = parent;
            // With a parent, lookups go to the parent context through an adapter loader. Without
            // one, they go to the default loader.
            this.parentLoader = parent != null
                ? NdClassLoadingContextClassLoader.createInstance(parent) : defaultClassLoader();
        }

        public synchronized void addClasspathEntries(String[] newEntries) throws IOException
        {
            // Every entry is converted before any is stored. A missing entry therefore throws with
            // the path unchanged.
            List newUrls = new ArrayList();
            for (int i = 0; i < newEntries.length; i++)
            {
                newUrls.add(toURL(newEntries[i]));
            }
            for (int i = 0; i < newEntries.length; i++)
            {
                entries.add(newEntries[i]);
            }
            urls.addAll(newUrls);
            // Dropping the loader makes the next lookup build a new one that sees all the entries.
            // Classes already loaded through the old loader stay tied to it.
            loader = null;
        }

        public synchronized String[] getClasspathEntries()
        {
            return (String[]) entries.toArray(new String[entries.size()]);
        }

        public synchronized void resetClasspathEntries()
        {
            entries.clear();
            urls.clear();
            loader = null;
        }

        public synchronized URL[] getURLs()
        {
            return (URL[]) urls.toArray(new URL[urls.size()]);
        }

        private synchronized ClassLoader getLoader()
        {
            // An empty path needs no loader of its own.
            if (urls.isEmpty())
            {
                return parentLoader;
            }
            if (loader == null)
            {
                loader = new URLClassLoader(getURLs(), parentLoader);
            }
            return loader;
        }

        public Class classForName(String className) throws ClassNotFoundException
        {
            // With a parent and no entries, the parent context is asked directly rather than
            // through the adapter loader.
            if (parent != null && urls.isEmpty())
            {
                return parent.classForName(className);
            }
            // The class is initialized as it is loaded, because the flag passed is true.
            return Class.forName(className, true, getLoader());
        }

        public URL getResource(String name)
        {
            return getLoader().getResource(name);
        }

        public InputStream getResourceAsStream(String name)
        {
            return getLoader().getResourceAsStream(name);
        }
    }
}
