/*
 * A checked exception that carries a template path element, an int kind code and, when built with
 * the three-argument constructor, a repository reference. Callers read these back through the
 * getters, and isKindOne tests the stored code against KIND_1.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

// Holds an invalid path element, an optional repository reference and a kind code
class NdInvalidPathElementException extends Exception {
    private TemplatePath pathElement;
    private NdRepositoryItemReference reference;

    /**
     * The code is not checked against the KIND_ constants, so any int is stored and returned as
     * given.
     */
    private int kind;
    static final int KIND_0 = 0;
    static final int KIND_1 = 1;
    static final int KIND_2 = 2;
    static final int KIND_3 = 3;
    static final int KIND_4 = 4;
    static final int KIND_5 = 5;
    static final int KIND_6 = 6;

    /**
     * This constructor leaves reference null, so getReference returns null for exceptions built
     * here.
     */
    NdInvalidPathElementException(TemplatePath pathElement, int kind) {
        this.pathElement = pathElement;
        this.kind = kind;
    }

    NdInvalidPathElementException(TemplatePath pathElement,
                                  NdRepositoryItemReference reference, int kind) {
        this.pathElement = pathElement;
        this.reference = reference;
        this.kind = kind;
    }

    TemplatePath getPathElement() {
        return pathElement;
    }

    NdRepositoryItemReference getReference() {
        return reference;
    }

    int getKind() {
        return kind;
    }

    boolean isKindOne() {
        return (kind == KIND_1);
    }
}
