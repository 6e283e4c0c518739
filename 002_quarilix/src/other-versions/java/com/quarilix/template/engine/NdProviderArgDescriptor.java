package com.quarilix.template.engine;

/**
 * A description of a provider tag attribute. It give attribute information
 * like kind of attribute and whether it is repeatable.
 */
public class NdProviderArgDescriptor {

    /**
     * Sentinel objects compared by identity; a kind other than these three makes every is...Value
     * method return false.
     */
    public static final Object SINGLE_VALUE = new Object();
    public static final Object MULTI_VALUE  = new Object();
    public static final Object LIST_VALUE   = new Object();

    private Object  kind;
    private boolean repeatable;

    /**
     * Creates a provider attribute descriptor with the specified kind and
     * repeatability.
     *
     * @param kind         The kind of arguement (one of the "value" objects).
     * @param repeatable   Specifies whether the attribute is repeatable.
     */
    public NdProviderArgDescriptor (Object kind, boolean repeatable) {

        this.kind = kind;
        this.repeatable = repeatable;

    }

    /**
     * Identifies whether this is a single value.
     *
     * @return   true this is a single value provider attribute.
     */
    public boolean isSingleValue () {

        // Identity comparison, so only the exact sentinel instance matches.
        return this.kind == SINGLE_VALUE ? true : false;

    }

    /**
     * Identifies whether this is a multi value.
     *
     * @return   true this is a multi value provider attribute.
     */
    public boolean isMultiValue () {

        return this.kind == MULTI_VALUE ? true : false;

    }

    /**
     * Identifies whether this is a list value.
     *
     * @return   true this is a list value provider attribute.
     */
    public boolean isListValue () {

        return this.kind == LIST_VALUE ? true : false;

    }

    /**
     * Identifies whether this attribute is repeatable.
     *
     * @return   true this is a repeatable provider attribute.
     */
    public boolean isRepeatable () {

        return this.repeatable;

    }

}
