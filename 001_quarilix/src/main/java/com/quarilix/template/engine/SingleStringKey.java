package com.quarilix.template.engine;

/**
 * A key containing a single string.
 */
public class SingleStringKey extends StringArrayKey {

    /**
     * The value is the only part. A null value throws NullPointerException while the hash is
     * computed.
     */
    public SingleStringKey(final String value) {
        super(value);
    }

    public String getValue() {
        return getParts()[0];
    }
}
