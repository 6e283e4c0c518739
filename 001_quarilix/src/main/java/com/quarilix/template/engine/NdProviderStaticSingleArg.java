package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

/**
 * This is a non- list argument with a constant value.
 */
public class NdProviderStaticSingleArg extends NdProviderStaticArg {

    private String value;

    /**
     * Constructor.
     */
    public NdProviderStaticSingleArg(String name, String value) {
        super(name);
        this.value = value;
    }

    /**
     * These three flags are fixed per class; getMultiValue in the multi-value class filters on
     * isSingleValue.
     */
    public boolean isSingleValue() {
        return true;
    }

    public boolean isMultiValue() {
        return false;
    }

    public boolean isListValue() {
        return false;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the multi-value class has a list, so this always throws.
     */
    NdProviderStaticArg[] getMultiValueArray() {
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticMultiValue", getName()));
    }

    /**
     * Sets the value of this paramater.  When copies are made of this parameter,
     * this value isn't deeply cloned as its immutable.  You should always create
     * a new object.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * getName() must be non-null here. A null value leaves just the name hash, matching equals,
     * which treats two null values as equal via areEqual.
     */
    public int hashCode() {
        int hash = getName().hashCode();

        if (value != null) {
            hash ^= value.hashCode();
        }

        return hash;
    }


    public boolean equals(Object obj) {
        boolean result;

        if (obj == this) {
            result = true;
        }
        else if (obj instanceof NdProviderStaticSingleArg) {
            NdProviderStaticSingleArg ssa = (NdProviderStaticSingleArg)obj;

            result = NdBaseObject.areEqual(getName(), ssa.getName()) &&
                     NdBaseObject.areEqual(getValue(), ssa.getValue());
        }
        else {
            result = false;
        }

        return result;
    }


}  // end class NdProviderStaticSingleArg
