package com.quarilix.template.engine;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.util.NdHashMap;

/**
 * A convenience class that can be used to cache lookups of parameter values.
 * Generally created as an object by an implementation of a provide lookup
 * method and accessed in the Provides interface implemented by the
 * same implementation.
 */
public class NdProviderValuesCache {

    /**
     * Null until the first put, and again after reset, so an unused cache holds no map.
     */
    private NdHashMap valueMap; // weak references to the cached values, by key

    NdProviderValuesCache() {
        reset();
    }

    /**
     * Clears the cache.
     */
    void reset() {
        valueMap = null;
    }

    /**
     * Returns null both for an absent key and for a value already collected; callers must treat
     * null as a miss and recompute.
     */
    public Object get(Object key) {
        Object result;

        if (valueMap == null) {
            result = null;
        }
        else {
            NdWeakReference valueRef = (NdWeakReference)valueMap.get(key);

            if (valueRef != null) {
                Object value = valueRef.getReferent();
                // The referent was reclaimed, so the stale entry is dropped to keep the map from
                // filling with empty references.
                if (value == null) {    // key exists but no value
                    valueMap.remove(key);  // clean up
                }
                result = value;
            }
            else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Values are held weakly, so caching never keeps them alive. Returns the previous value, or
     * null if there was none or it was already collected.
     */
    public Object put(Object key, Object value) {
        Object result;

        if (valueMap == null) {
            valueMap = new NdHashMap();
        }

        NdWeakReference valueRef = NdWeakReferenceFactory.getDefault().createReference(value);

        valueRef = (NdWeakReference)valueMap.put(key, valueRef);

        if (valueRef != null) {
            result = valueRef.getReferent();
        }
        else {
            result = null;
        }

        return result;
    }

    public Object remove(Object key) {
        Object result;

        if (valueMap == null) {
            result = null;
        }
        else {
            NdWeakReference valueRef = (NdWeakReference)valueMap.remove(key);
            result = (valueRef != null) ? valueRef.getReferent() : null;
        }

        return result;
    }

}  // end class NdProviderValuesCache
