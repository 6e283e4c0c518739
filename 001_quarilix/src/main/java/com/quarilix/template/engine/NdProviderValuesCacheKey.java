package com.quarilix.template.engine;

import com.quarilix.util.NdArray;
import com.quarilix.util.NdBaseObject;

/**
 * A key for the getValues cache for template value providers.
 */
public class NdProviderValuesCacheKey {

    /**
     * Compared by identity in equals, so each provider class gets its own keys.
     */
    private Class targetClass;
    private Object[] sortedArgs;

    /**
     * Constructor.
     * Constructs a key based on the class of the provider and the arguments
     * passed to the getValues method.
     */
    public NdProviderValuesCacheKey(Class targetClass, NdProviderStaticArg[] refArgs) {
        this(targetClass, refArgs, true);
    }

    /**
     * Constructor.
     * Constructs a key based on the class of the provider and the arguments
     * passed to the getValues method.
     */
    public NdProviderValuesCacheKey(Class targetClass, NdProviderStaticArg[] refArgs, boolean clone) {
        this.targetClass = targetClass;

        if (clone) {
            this.sortedArgs = new Object[refArgs.length];

            for (int i = 0; i < refArgs.length; i ++) {
                this.sortedArgs[i] = refArgs[i].clone();  // clone because may change and change key
            }
        }
        else  {
            this.sortedArgs = refArgs;
        }

        // Sorting makes the key independent of argument order, so the same arguments in another
        // order find the same cache entry.
        sortArgs();
    }

    private void sortArgs() {
        NdArray argArray = new NdArray(sortedArgs, false);
        argArray.sortQuick();
        sortedArgs = argArray.getArray();
    }

    /**
     * Uses the class, the count and the first sorted name; values are left out, so keys differing
     * only in values share a hash and equals tells them apart.
     */
    public int hashCode() {
        int hash = targetClass.hashCode();

        if (sortedArgs.length != 0)    {
                hash += sortedArgs.length +
                        ((NdProviderArg)sortedArgs[0]).getName().hashCode();
        }

        return hash;
    }

    public boolean equals(Object obj) {
        boolean result;

        if (obj == this)
            result = true;
        else if (obj instanceof NdProviderValuesCacheKey) {
            NdProviderValuesCacheKey key = (NdProviderValuesCacheKey)obj;

            result = (key.targetClass == this.targetClass) && NdBaseObject.areEqual(sortedArgs, key.sortedArgs);
        }
        else {
            result = false;
        }

        return result;
    }

}  // end class NdProviderValuesCacheKey
