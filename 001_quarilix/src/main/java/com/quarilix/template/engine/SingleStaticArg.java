package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

/**
 * SingleStaticArg - a static provider arg that holds a single value.
 */
public class SingleStaticArg extends NdProviderStaticArg {




    // an instance variable
    private Object value;


    // constructers

    /**
     * Create a static arg with the given name and value.
     */
    public SingleStaticArg(String name, Object value) {
        // The value is stored as given, with no check; setValue later replaces it with a String.
        super(name);
        this.value = value;
    }


    /**
     * Indicates whether some other object is "equal to" this one.
     * Two static args are equal if they have identical names and if
     * the respective values are equal.
     */
    public boolean equals(Object obj) {
        boolean rc = false;
        if (obj == this) {
            rc = true;
        } else if (obj instanceof SingleStaticArg) {
            SingleStaticArg other = (SingleStaticArg) obj;
            // Equal args need the same name and equal values. The test is instanceof, so a
            // subclass instance can compare equal. A null name on this arg throws
            // NullPointerException.
            if (getName().equals(other.getName()) && NdBaseObject.areEqual(value, other.value)) {
                rc = true;
            }
        }
        return rc;
    }

    /**
     * A single valued arg has no multi value; always throws.
     */
    NdProviderStaticArg[] getMultiValueArray() {
        // Always throws, with a message naming this arg, for any caller that asks a single valued
        // arg for multiple values.
        NdTemplateRuntimeException ex = new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticMultiValue", getName()));
        throw ex;
    }


    /**
     * Set the value for this bean.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Indicate whether this is a list valued bean.
     */
    public boolean isListValue() {
        return false;
    }

    /**
     * Indicate whether this is a multi-valued bean.
     */
    public boolean isMultiValue() {
        return false;
    }

    /**
     * Indicate whether this is a single valued bean.
     */
    public boolean isSingleValue() {
        // StaticSingleValueChecker accepts this arg only because this returns true and the arg is
        // not dynamic.
        return true;
    }
}
