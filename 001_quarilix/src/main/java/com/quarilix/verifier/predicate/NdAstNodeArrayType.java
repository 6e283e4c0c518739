/*
 * Defines a single shared array type whose elements are AST node types and whose length is
 * unbounded, reported as -1. It marks itself as pattern matching, and its name is the element
 * type's name in square brackets.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.type.NdModelAbstractTypeImpl;
import com.quarilix.verifier.type.NdModelArrayType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;

/**
 * A pattern matching array type of AST nodes with indefinite length.
 */
class NdAstNodeArrayType extends NdModelAbstractTypeImpl implements NdModelArrayType {
    /**
     * This is the only instance, because the constructor is private.
     */
    static final NdModelType INSTANCE = new NdAstNodeArrayType();

    private NdAstNodeArrayType() {
        super(4);
    }

    public NdModelType getContainedType() {
        return NdModelAstNodeType.TYPE;
    }

    public int getLength() {
        // Indefinite length
        return -1;
    }

    public String getTypeName() {
        // For example, if the element type's name were N, this returns "[N]".
        return new StringBuffer().append('[').append(NdModelAstNodeType.TYPE.getTypeName()).append(']').toString();
    }

    public boolean isPatternMatching() {
        return true;
    }
}
