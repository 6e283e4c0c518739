/*
 * Wraps a ResourceBundle that may be absent: construction either finds the bundle or keeps null,
 * and every lookup then falls back to the key text instead of failing. The public constructor
 * derives the bundle name from a class's package. getBundleStringsLoader takes an explicit name
 * and, unlike the constructor, requires the bundle to exist. Messages that are found are formatted
 * with MessageFormat; otherwise the key and its arguments are joined with spaces.
 */
package com.quarilix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the message bundle <code>NdStrings.properties</code> of a package, and looks up and
 * formats its messages. A key that the bundle lacks comes back as the key followed by its
 * arguments.
 */
public class NdStringsLoader
{
    private final ResourceBundle bundle;

    /**
     * Loads the bundle <code>NdStrings</code> of the package of the given class.
     */
    public NdStringsLoader(Class owner)
    {
        // A class loaded by the bootstrap loader reports a null loader, which the private
        // constructor replaces with the system class loader.
        this(bundleName(owner.getName(), "NdStrings"), owner.getClassLoader());
    }

    private NdStringsLoader(String bundleName, ClassLoader loader)
    {
        ResourceBundle found = null;
        try
        {
            // The default locale is read once, at construction, so later locale changes do not
            // affect this loader.
            found = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(),
                loader == null ? ClassLoader.getSystemClassLoader() : loader);
        }
        catch (MissingResourceException e)
        {
            // no bundle: each key stands for its message
        }
        // A null bundle marks the not-found case, which getBundleStringsLoader checks and lookup
        // treats as every key missing.
        bundle = found;
    }

    /**
     * Loads the bundle of the given name (a dotted path such as <code>a.b.Messages</code>)
     * through the given class loading context, or through the system class loader when the
     * context is null.
     *
     * @throws NdStringsResourceFileNotFoundException if there is no bundle of that name
     */
    public static NdStringsLoader getBundleStringsLoader(NdClassLoadingContext context, String bundleName)
    {
        // A null context falls through to the system class loader in the private constructor.
        NdStringsLoader loader = new NdStringsLoader(bundleName, context == null ? null
            : NdClassLoadingContextClassLoader.createInstance(context));
        if (loader.bundle == null)
        {
            throw new NdStringsResourceFileNotFoundException(bundleName);
        }
        return loader;
    }

    private static String bundleName(String className, String baseName)
    {
        int dot = className.lastIndexOf('.');
        // e.g. com.quarilix.util.NdLocalizedConstants gives com.quarilix.util.NdStrings, and a
        // class in the default package gives just NdStrings.
        return dot < 0 ? baseName : className.substring(0, dot + 1) + baseName;
    }

    public String get(String key)
    {
        String text = lookup(key);
        return text != null ? text : key;
    }

    public String format(String key, Object[] args)
    {
        String text = lookup(key);
        if (text == null)
        {
            // Fallback text for a missing key: e.g. key Err with args {5, x} gives Err 5 x, and
            // null args give just the key.
            StringBuilder result = new StringBuilder(key);
            if (args != null)
            {
                for (int i = 0; i < args.length; i++)
                {
                    result.append(' ').append(args[i]);
                }
            }
            return result.toString();
        }
        // Messages that are found go through MessageFormat with the default locale, so number
        // formatting applies here, unlike in NdMessageFormat.
        return MessageFormat.format(text, args);
    }

    public String format(String key, Object arg1)
    {
        return format(key, new Object[] { arg1 });
    }

    public String format(String key, Object arg1, Object arg2)
    {
        return format(key, new Object[] { arg1, arg2 });
    }

    public String format(String key, Object arg1, Object arg2, Object arg3)
    {
        return format(key, new Object[] { arg1, arg2, arg3 });
    }

    public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return format(key, new Object[] { arg1, arg2, arg3, arg4 });
    }

    public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
        return format(key, new Object[] { arg1, arg2, arg3, arg4, arg5 });
    }

    private String lookup(String key)
    {
        // containsKey is checked first, so a missing key yields null instead of a
        // MissingResourceException from getString; a null key also counts as missing.
        if (bundle == null || key == null || !bundle.containsKey(key))
        {
            return null;
        }
        return bundle.getString(key);
    }
}
