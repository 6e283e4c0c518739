package com.quarilix.template.engine;

/** 
 * Descriptor class for provider arguments, used to convey needed
 * characteristics of an argument in order to bind the argument to a
 * corresponding parameter
 */
public class NdProviderArgDescriptor {
    /**
     * Kinds are distinct sentinel objects compared by identity, so only these exact instances
     * match.
     */
    public static final Object SINGLE_VALUE = new Object();
    public static final Object MULTI_VALUE = new Object();
    public static final Object LIST_VALUE = new Object();

    private Object valueKind;
    /**
     * Stored alongside the kind; it does not affect the kind tests.
     */
    private boolean repeatable;

    /**
     * A valueKind other than the three constants makes every kind test return false.
     */
    public NdProviderArgDescriptor(Object valueKind, boolean repeatable) {
        this.valueKind = valueKind;
        this.repeatable = repeatable;
    }

    /** 
     * Tests whether this descriptor represents a single value
     *
     * @return boolean
     */
    public boolean isSingleValue() {
        return valueKind == SINGLE_VALUE;
    }

    /** 
     * Tests whether this descriptor represents multiple values
     *
     * @return boolean
     */
    public boolean isMultiValue() {
        return valueKind == MULTI_VALUE;
    }

    /** 
     * Tests whether this descriptor represents a list of values
     *
     * @return boolean
     */
    public boolean isListValue() {
        return valueKind == LIST_VALUE;
    }

    /** 
     * Tests whether this descriptor corresponds to a repeatable
     * parameter binding
     *
     * @return boolean
     */
    public boolean isRepeatable() {
        return repeatable;
    }

}
