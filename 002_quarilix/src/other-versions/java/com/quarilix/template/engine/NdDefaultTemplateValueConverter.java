/*
 * Converts between template value strings and the display value class that the provider passed to
 * the constructor reports. When that class is String, values pass through unchanged in both
 * directions. Otherwise a string becomes a value through a reflective call to the class's
 * one-argument String constructor, and a value becomes a string through toString. Each reflection,
 * cast or toString failure is wrapped in an NdTemplateException whose message comes from
 * NdStrings. The String class object is loaded on first need and cached in the static stringClass
 * field.
 */
package com.quarilix.template.engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NdDefaultTemplateValueConverter implements NdTemplateValueConverter
{
    private NdTemplateValueProvider valueProvider;
    /**
     * Parameter list for finding a constructor that takes exactly one String; building it during
     * class initialization also fills stringClass.
     */
    private final static Class [] stringConstructorParams = new Class[] { NdDefaultTemplateValueConverter.stringClass != null ? NdDefaultTemplateValueConverter.stringClass : (NdDefaultTemplateValueConverter.stringClass = loadClass("java.lang.String")) };
    /**
     * Cached String class; it stays null until the initializer above or a conversion method loads
     * it, and each of those checks it before calling loadClass.
     */
    static Class stringClass;
    
    public NdDefaultTemplateValueConverter(NdTemplateValueProvider provider)
    {
        valueProvider = provider;
    }
    
    /**
     * getConstructor finds only public constructors, so a class with no public (String)
     * constructor, or a lookup refused by a security check, ends as an NdTemplateException that
     * names the class.
     */
    private Constructor findStringConstructor(Class vc) throws NdTemplateException
    {
        try
        {
            return (vc.getConstructor(stringConstructorParams));
        }
        catch(NoSuchMethodException nsme)
        {
            throw (new NdTemplateException(nsme, NdStrings.formatOne("FailedToFindConstructorFromString",vc.getName())));
        }
        catch(SecurityException se)
        {
            throw (new NdTemplateException(se, NdStrings.formatOne("FailedToFindConstructorFromString",vc.getName())));
        }
    }
    
    /**
     * The raw string goes straight to the constructor. An exception thrown inside that constructor
     * arrives as InvocationTargetException and, like the other reflection failures, is wrapped
     * with both the class name and the offending value.
     */
    private Object newValueFromString(Constructor con, String value) throws NdTemplateException
    {
        try
        {
            return (con.newInstance(new Object[] { value }));
        }
        catch(InstantiationException ie)
        {
            throw (new NdTemplateException(ie, NdStrings.formatTwo("FailedToConstructValueFromString",con.getDeclaringClass().getName(),value)));
        }
        catch(IllegalAccessException iae)
        {
            throw (new NdTemplateException(iae, NdStrings.formatTwo("FailedToConstructValueFromString",con.getDeclaringClass().getName(),value)));
        }
        catch(IllegalArgumentException iae2)
        {
            throw (new NdTemplateException(iae2, NdStrings.formatTwo("FailedToConstructValueFromString",con.getDeclaringClass().getName(),value)));
        }
        catch(InvocationTargetException ite)
        {
            throw (new NdTemplateException(ite, NdStrings.formatTwo("FailedToConstructValueFromString",con.getDeclaringClass().getName(),value)));
        }
    }

    /**
     * Example: if the provider reports Integer, the string "42" is passed to Integer(String) and
     * gives 42. The string "abc" makes that constructor throw NumberFormatException, which
     * surfaces here as an NdTemplateException.
     */
    public Object convertStringToDisplayValue(NdProviderContext context, String value) throws NdTemplateException
    {
        Object result = null;
        
        // The display class is requested from the provider on every call, so it can differ from
        // one context to the next.
        Class valueClass = valueProvider.getDisplayValueClass(context);
        
        if((stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))).equals(valueClass))
        {
            result = value;
        }
        else
        {
            result = newValueFromString(findStringConstructor(valueClass),value);
        }
        
        return (result);
    }

    public String convertDisplayValueToString(NdProviderContext context, Object value) throws NdTemplateException
    {
        String result = null;

        // This uses the same String test as the reverse conversion, so both directions agree on
        // when a value passes through untouched.
        if ((stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))).equals(valueProvider.getDisplayValueClass(context)) )
        {
            try
            {
                // A null value casts to null without error, so null is returned on this path.
                result = (String)value;
            }
            catch(ClassCastException cce)
            {
                throw (new NdTemplateException(cce, NdStrings.getString("FailedToCastValueToString")));
            }
        }
        else
        {
            try
            {
                // A null value throws NullPointerException here; because that is a
                // RuntimeException, the handler below turns it into an NdTemplateException.
                result = value.toString();
            }
            catch(RuntimeException rte)
            {
                throw (new NdTemplateException(rte, NdStrings.getString("FailedToConvertValueToString")));
            }
        }
        return result;
    }

    /**
     * A missing class becomes NoClassDefFoundError, which is unchecked, so callers, including the
     * static field initializer, need no checked-exception handling.
     */
    static Class loadClass(String name )
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
