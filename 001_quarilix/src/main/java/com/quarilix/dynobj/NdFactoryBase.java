/*
 * Creates objects from configured settings: a class name, an argument array and optionally a class
 * loading context. getJavaClass resolves the name through the context, or through the loader's
 * default lookup when there is none. newInstance then chooses the most specific public constructor
 * that accepts the arguments and calls it. Every failure surfaces as an NdDynObjRuntimeException
 * carrying the underlying cause. The context is excluded from configuration and from
 * serialization.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdClassLoadingContext;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects of a class named in the configuration (the Java name), through the public
 * constructor that takes the configured arguments (the Java method arguments). The class is
 * loaded through the factory's class loading context when it has one.
 */
public class NdFactoryBase implements Serializable {
    private String javaName;
    /**
     * Never null: the setter turns null into an empty array, which means no arguments.
     */
    private Object[] javaMethodArg = new Object[0];
    private NdAssemblyConfig assemblyConfig;
    /**
     * Transient, so a deserialized factory has no context and getJavaClass falls back to the
     * default lookup.
     */
    private transient NdClassLoadingContext classLoadingContext;

    public NdFactoryBase() {
    }

    public NdFactoryBase(String javaName) {
        this.javaName = javaName;
    }

    public NdFactoryBase(String javaName, Object[] javaMethodArg) {
        this.javaName = javaName;
        setJavaMethodArg(javaMethodArg);
    }

    /**
     * Copies the class name, the arguments, the assembly and the class loading context.
     */
    public NdFactoryBase(NdFactoryBase other) {
        this.javaName = other.javaName;
        // The copy gets its own array, but the argument objects in it are shared.
        this.javaMethodArg = other.javaMethodArg.clone();
        this.assemblyConfig = other.assemblyConfig;
        // The context is shared, not copied, so both factories load classes the same way.
        this.classLoadingContext = other.classLoadingContext;
    }

    public String getJavaName() {
        return javaName;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    /**
     * Never null: a factory without arguments has an empty array.
     */
    public Object[] getJavaMethodArg() {
        // Returns the internal array itself, so writing into it changes the arguments the factory
        // uses.
        return javaMethodArg;
    }

    public void setJavaMethodArg(Object[] javaMethodArg) {
        this.javaMethodArg = javaMethodArg != null ? javaMethodArg : new Object[0];
    }

    public NdAssemblyConfig getAssemblyConfig() {
        return assemblyConfig;
    }

    public void setAssemblyConfig(NdAssemblyConfig assemblyConfig) {
        this.assemblyConfig = assemblyConfig;
    }

    public NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }

    /**
     * The class loading context is set by the program, never taken from a configuration.
     */
    public boolean useInConfig(String propertyName) {
        // Every other property, including the assembly config, is written.
        return !"classLoadingContext".equals(propertyName);
    }

    /**
     * Loads the class of the Java name.
     *
     * @throws NdDynObjRuntimeException if the class cannot be loaded
     */
    public Class getJavaClass() {
        // Checked before any lookup, so a missing name gives its own message rather than a
        // class-not-found error.
        if (javaName == null) {
            throw new NdDynObjRuntimeException(NdStrings.get("FactoryHasNoJavaName"));
        }
        try {
            if (classLoadingContext != null) {
                return classLoadingContext.classForName(javaName);
            }
            return NdDynObjConfigLoader.defaultClassForName(javaName);
        }
        catch (ClassNotFoundException e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotLoadClass", javaName), e);
        }
        catch (LinkageError e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotLoadClass", javaName), e);
        }
    }

    /**
     * Creates an object with the configured arguments.
     */
    public Object newInstance() {
        return newInstance(javaMethodArg);
    }

    /**
     * Creates an object through the public constructor that takes the given arguments.
     *
     * @throws NdDynObjRuntimeException if the class cannot be loaded, has no such constructor or
     *         the constructor fails; its source throwable is the cause
     */
    public Object newInstance(Object[] args) {
        // null means no arguments, so the no-argument constructor is chosen.
        if (args == null) {
            args = new Object[0];
        }
        // Called outside the try, so its exception propagates unwrapped. So does
        // lookupConstructor's, because runtime exceptions are not caught below.
        Class javaClass = getJavaClass();
        try {
            return lookupConstructor(javaClass, args).newInstance(args);
        }
        catch (InvocationTargetException e) {
            // Unwraps the reflection exception so the source throwable is what the constructor
            // itself threw.
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotCreateInstanceOf", javaName), e.getTargetException());
        }
        catch (InstantiationException e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotCreateInstanceOf", javaName), e);
        }
        catch (IllegalAccessException e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotCreateInstanceOf", javaName), e);
        }
        catch (LinkageError e) {
            throw new NdDynObjRuntimeException(NdStrings.format("CouldNotCreateInstanceOf", javaName), e);
        }
    }

    /**
     * Returns the public constructor of the class whose parameters accept the arguments; of
     * several, the most specific one.
     *
     * @throws NdDynObjRuntimeException if there is none
     */
    protected Constructor lookupConstructor(Class javaClass, Object[] args) {
        // Only public constructors declared by the class itself are considered.
        Constructor[] constructors = javaClass.getConstructors();
        Constructor found = null;
        for (int i = 0; i < constructors.length; i++) {
            Class[] types = constructors[i].getParameterTypes();
            // A later match replaces the current one when its parameters fit where the current
            // one's do. For one Integer argument with constructors (Object) and (int), (int) wins
            // in either order: Object accepts Integer, but Integer does not accept Object.
            if (accepts(types, args)
                && (found == null || isAssignable(found.getParameterTypes(), types))) {
                found = constructors[i];
            }
        }
        if (found == null) {
            // The message gives the class name and the number of arguments.
            throw new NdDynObjRuntimeException(NdStrings.format("NoConstructorForArguments", javaName, Integer.valueOf(args.length)));
        }
        return found;
    }

    private static boolean accepts(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any non-primitive parameter. Primitives match through their
            // wrappers with no widening, so an Integer fits int but not long.
            if (args[i] == null ? types[i].isPrimitive() : !wrapperOf(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if each of the given parameter types can stand where the matching one of the
     * others stands.
     */
    private static boolean isAssignable(Class[] others, Class[] types) {
        // Both arrays come from constructors that accepted the same arguments, so they have the
        // same length.
        for (int i = 0; i < types.length; i++) {
            if (!wrapperOf(others[i]).isAssignableFrom(wrapperOf(types[i]))) {
                return false;
            }
        }
        return true;
    }

    static Class wrapperOf(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == Integer.TYPE) return Integer.class;
        if (type == Boolean.TYPE) return Boolean.class;
        if (type == Long.TYPE) return Long.class;
        if (type == Double.TYPE) return Double.class;
        if (type == Float.TYPE) return Float.class;
        if (type == Short.TYPE) return Short.class;
        if (type == Byte.TYPE) return Byte.class;
        if (type == Character.TYPE) return Character.class;
        // Only void is left at this point.
        return Void.class;
    }
}
