/*
 * Builds a matcher by reflection from settings given through setters: a class name, the
 * constructor's parameter types, and the arguments for them. A calendar and a locale are offered
 * as two extra trailing arguments. getMatcher resolves the name, tries the constructor with the
 * calendar and locale first, falls back to the plain one, and casts the result to NdMatcher. Every
 * failure comes out as NdWrappedRuntimeException. The class name must be set before getMatcher is
 * called.
 */
package com.quarilix.patterns;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Makes a matcher of a class named at run time, with given constructor arguments. A class name
 * without a package is taken in this package. When the class has a constructor taking the
 * arguments followed by a calendar and a locale, that one is used with the factory's calendar
 * and locale; otherwise the constructor taking just the arguments.
 */
public class NdDefaultMatcherFactory
{
    private NdCalendar calendar;
    private Locale locale;
    private String instantiationClassName;
    /**
     * Both arrays start empty. With nothing set, the constructor taking only a calendar and a
     * locale is tried first, then the no-argument one.
     */
    private Class[] instantiationArgsParameterTypes = new Class[0];
    private Object[] instantiationArgs = new Object[0];

    public NdDefaultMatcherFactory()
    {
    }

    public void setCalendar(NdCalendar calendar)
    {
        this.calendar = calendar;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void setInstantiationClassName(String instantiationClassName)
    {
        this.instantiationClassName = instantiationClassName;
    }

    public void setInstantiationArgsParameterTypes(Class[] instantiationArgsParameterTypes)
    {
        this.instantiationArgsParameterTypes = instantiationArgsParameterTypes;
    }

    public void setInstantiationArgs(Object[] instantiationArgs)
    {
        this.instantiationArgs = instantiationArgs;
    }

    /**
     * Makes the matcher.
     *
     * @throws NdWrappedRuntimeException if the class cannot be made into a matcher
     */
    public NdMatcher getMatcher()
    {
        // A name with no dot gets this package's prefix, e.g. NdStringPatternMatcher becomes
        // com.quarilix.patterns.NdStringPatternMatcher. A dotted name is used as it is.
        String className = instantiationClassName.indexOf('.') < 0
            ? NdMatcher.class.getPackage().getName() + "." + instantiationClassName : instantiationClassName;
        try
        {
            Class type = Class.forName(className);
            Object matcher;
            // With one String parameter type, the array becomes String, NdCalendar, Locale.
            Class[] withContext = new Class[instantiationArgsParameterTypes.length + 2];
            System.arraycopy(instantiationArgsParameterTypes, 0, withContext, 0, instantiationArgsParameterTypes.length);
            withContext[withContext.length - 2] = NdCalendar.class;
            withContext[withContext.length - 1] = Locale.class;
            try
            {
                Constructor constructor = type.getConstructor(withContext);
                Object[] args = new Object[withContext.length];
                // The arguments are expected to line up with the parameter types. The calendar and
                // locale fill the last two slots even when they were never set and are null.
                System.arraycopy(instantiationArgs, 0, args, 0, instantiationArgs.length);
                args[args.length - 2] = calendar;
                args[args.length - 1] = locale;
                matcher = constructor.newInstance(args);
            }
            catch (NoSuchMethodException e)
            {
                matcher = type.getConstructor(instantiationArgsParameterTypes).newInstance(instantiationArgs);
            }
            return (NdMatcher) matcher;
        }
        catch (InvocationTargetException e)
        {
            // This catch must come before the one for ReflectiveOperationException, its
            // superclass. It reports the constructor's own exception as the cause instead of the
            // reflective wrapper.
            throw new NdWrappedRuntimeException("Cannot make matcher " + className, e.getTargetException());
        }
        catch (ReflectiveOperationException e)
        {
            throw new NdWrappedRuntimeException("Cannot make matcher " + className, e);
        }
        catch (ClassCastException e)
        {
            throw new NdWrappedRuntimeException("Not a matcher: " + className, e);
        }
    }
}
