/*
 * Pairs an argument name with a parameter name as a value object. Equality compares both names
 * through NdBaseObject.areEqual, hashing uses argName alone, and clone gives a shallow field copy.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

public class NdParameterMapping implements Cloneable {
    private String argName;
    private String parameterName;

    public NdParameterMapping(String argName, String parameterName) {
        this.argName = argName;
        this.parameterName = parameterName;
    }

    public String getArgName() {
        return argName;
    }

    public String getParameterName() {
        return parameterName;
    }

    /**
     * Mappings that are equal share argName, so they also get equal hashes; mappings that differ
     * only in parameterName share a hash bucket.
     */
    public int hashCode() {
        return this.argName.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof NdParameterMapping) {
            NdParameterMapping other = (NdParameterMapping) obj;
            return (NdBaseObject.areEqual(this.argName, other.argName)) &&
                    (NdBaseObject.areEqual(this.parameterName, other.parameterName));
        }
        return false;
    }

    public Object clone() throws CloneNotSupportedException {
        // all fields are immutable Strings, so a shallow copy suffices
        return super.clone();
    }

}
