/*
 * Keeps one shared factory, created when the class is initialized, that makes weak references and
 * weak-valued caches. All three static getters return that single instance. Every make method
 * delegates to createReference, so all of them yield plain NdWeakReference objects with no extra
 * state.
 */
package com.quarilix.objects.base;

/**
 * Makes the weak references and weak-valued caches of the program. One factory serves the whole
 * program; {@link #getInstance}, {@link #getFactory} and {@link #getDefault} all give it, and the
 * several names of its make methods all make the same kind of reference.
 */
public class NdWeakReferenceFactory
{
    /**
     * Created eagerly in the static initializer, so the getters need no locking and never return
     * null.
     */
    private static final NdWeakReferenceFactory instance = new NdWeakReferenceFactory();

    /**
     * Private, so no second factory can be made.
     */
    private NdWeakReferenceFactory()
    {
    }

    public static NdWeakReferenceFactory getInstance()
    {
        return instance;
    }

    public static NdWeakReferenceFactory getFactory()
    {
        return instance;
    }

    public static NdWeakReferenceFactory getDefault()
    {
        return instance;
    }

    /**
     * A new weak reference to the given object.
     */
    public NdWeakReference createReference(Object referent)
    {
        return new NdWeakReference(referent);
    }

    /**
     * Alias of createReference, as are the three methods after it.
     */
    public NdWeakReference createWeakReference(Object referent)
    {
        return createReference(referent);
    }

    public NdWeakReference newWeakReference(Object referent)
    {
        return createReference(referent);
    }

    public NdWeakReference newReference(Object referent)
    {
        return createReference(referent);
    }

    public NdWeakReference create(Object referent)
    {
        return createReference(referent);
    }

    /**
     * A new cache whose values are held weakly.
     */
    public ReferenceCache createCache(int initialCapacity, float loadFactor)
    {
        // The capacity and load factor go straight to the backing HashMap and follow its rules: a
        // negative capacity or a non-positive load factor makes the constructor throw
        // IllegalArgumentException.
        return new ReferenceCache(initialCapacity, loadFactor);
    }
}
