/*
 * Names the two parts of a two-string StringArrayKey; equality and hashing follow the parent's
 * rules.
 */
package com.quarilix.template.engine;

/**
 * A key made of two strings.
 */
public class StringPairKey extends StringArrayKey {

    public StringPairKey(final String first, final String last) {
        super(first, last);
    }

    public String getSecond() {
        return getParts()[1];
    }

    public String getFirst() {
        return getParts()[0];
    }
}
