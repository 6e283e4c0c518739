package com.quarilix.verifier.util;

/**
 * Class should be used to generate unique IDs
 */
public class NdIdGenerator {
    private static NdIdGenerator instance = new NdIdGenerator();

    private int counter = 0;

    private NdIdGenerator() {
        super();
    }

    /**
     * Synchronized so concurrent callers never receive the same id. The int counter wraps to
     * negative values after Integer.MAX_VALUE.
     */
    private synchronized int nextValue() {
        return counter ++;
    }

    public static int genId() {
        return instance.nextValue();
    }
}
