/*
 * Holds an array of StringPairKey entries as a TemplateKey and hands back the same array it was
 * given.
 */
package com.quarilix.template.engine;

/**
 * An array of StringPairKeys.
 */
public class PairKeyList implements TemplateKey {

    private final StringPairKey[] pairs;

    public PairKeyList(final StringPairKey[] pairs) {
        this.pairs = pairs;
    }

    public StringPairKey[] getPairs() {
        return pairs;
    }
}
