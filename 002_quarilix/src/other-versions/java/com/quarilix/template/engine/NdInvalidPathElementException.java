/*
 * Package-private checked exception recording which part of a template path was invalid, an
 * optional name, and an integer kind code from the KIND_ constants.
 */
package com.quarilix.template.engine;

class NdInvalidPathElementException extends Exception {

    private TemplatePath pathPart;
    
    private NdName name;
    
    /**
     * Holds whatever code the caller passes, normally KIND_0 to KIND_6; nothing checks the range.
     */
    private int code;
    
    final static int KIND_0                 = 0;
    static final int KIND_1    = 1;
    static final int KIND_2              = 2;
    static final int KIND_3     = 3;
    static final int KIND_4     = 4;
    static final int KIND_5               = 5;
    static final int KIND_6          = 6;

    NdInvalidPathElementException(TemplatePath pathPart, int code) {
        this.pathPart = pathPart;
        this.code = code;
    }

    /**
     * The two-argument constructor leaves name null.
     */
    NdInvalidPathElementException(TemplatePath pathPart, NdName name, int code)
    {
        this.pathPart = pathPart;
        this.name = name;
        this.code = code;
    }

    TemplatePath getPathPart() {
        return pathPart;
    }

    NdName getName() {
        return name;
    }

    int getCode() {
        return code;
    }

    /**
     * True only for KIND_1; every other code, including out-of-range ones, gives false.
     */
    boolean isSourceReference() {
        if (code != KIND_1) {
            return false;
        }
        return true;
    }

}
