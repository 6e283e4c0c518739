/*
 * Caches values by key behind weak references and prunes an entry lazily when a lookup finds its
 * value collected. Both methods lock on the cache object itself.
 */
package com.quarilix.objects.base;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values are held through weak references: an entry whose value nothing else holds
 * any more reads as absent. Made by {@link NdWeakReferenceFactory#createCache}.
 */
public class ReferenceCache
{
    private final Map entries;

    ReferenceCache(int initialCapacity, float loadFactor)
    {
        // Raw map from each key to the NdWeakReference holding its value.
        entries = new HashMap(initialCapacity, loadFactor);
    }

    /**
     * The value put under the key, or null if there is none or it has been collected.
     */
    public synchronized Object get(Object key)
    {
        NdWeakReference reference = (NdWeakReference) entries.get(key);
        if (reference == null)
        {
            return null;
        }
        Object value = reference.get();
        if (value == null)
        {
            // Entries are removed only here, on lookup; an entry whose value was collected but is
            // never looked up stays in the map.
            entries.remove(key);
        }
        return value;
    }

    public synchronized void put(Object key, Object value)
    {
        // Replaces any earlier entry for the key; a null value stores a reference that reads as
        // absent.
        entries.put(key, new NdWeakReference(value));
    }
}
