/*
 * Holds a referent weakly, so the garbage collector may reclaim it; getReferent is a plain alias
 * of get.
 */
package com.quarilix.objects.base;

import java.lang.ref.WeakReference;

/**
 * A reference that does not keep its referent alive: once nothing else holds the referent,
 * {@link #get} and {@link #getReferent} give null. Made by {@link NdWeakReferenceFactory}.
 */
public class NdWeakReference extends WeakReference
{
    /**
     * Package-private, so only code in this package, such as the factory and ReferenceCache, can
     * make one.
     */
    NdWeakReference(Object referent)
    {
        super(referent);
    }

    /**
     * The referent, or null once it has been collected.
     */
    public Object getReferent()
    {
        return get();
    }
}
