/*
 * Single shared cache that interns string values and single-string intervals, so repeated requests
 * for the same string return the same object. Both string intervals and domains use it to get
 * StringValue objects.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdConstantString;

import java.util.HashMap;
import java.util.Map;

public class NdStringIntervalFactory {
    private static NdStringIntervalFactory instance;

    public static NdStringIntervalFactory getInstance() {
        if (instance == null) {
            instance = new NdStringIntervalFactory();
        }
        return instance;
    }

    private NdStringIntervalFactory() {

        this.intervalCache = new HashMap();
        this.valueCache = new HashMap();
    }

    private Map intervalCache;

    /**
     * Keyed by the constant alone, so the interval built on the first request keeps the domain
     * passed at that time and is returned for later requests with any domain.
     */
    public NdStringInterval getInterval(NdStringIntervalDomain domain,
        NdConstantString value) {
        NdBaseObject.advAssertNonNull(domain);

        if (!this.intervalCache.containsKey(value)) {
            this.intervalCache.put(value, new NdStringInterval(domain, value
                .getStringValue()));
        }
        return (NdStringInterval) this.intervalCache.get(value);
    }

    private Map valueCache;

    /**
     * Keyed by the string alone, including null; the first domain passed for a string stays
     * attached to the StringValue returned for it from then on.
     */
    public NdStringInterval.StringValue getValue(NdStringIntervalDomain domain, String value) {
        NdBaseObject.advAssertNonNull(domain);

        if (!this.valueCache.containsKey(value)) {
            this.valueCache.put(value, new NdStringInterval.StringValue(domain, value));
        }
        return (NdStringInterval.StringValue) this.valueCache.get(value);
    }
}
