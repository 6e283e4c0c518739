package com.quarilix.verifier.type.ast;

import com.quarilix.verifier.type.NdModelAbstractTypeImpl;

/**
 * This type serves as an indicator to verifier that this class is
 * AST NODE.
 */
public class NdModelAstNodeType extends NdModelAbstractTypeImpl {
    /**
     * The constructor is private, so this field holds the only instance of this type.
     */
    public static final NdModelAstNodeType TYPE = new NdModelAstNodeType();

    private NdModelAstNodeType () {
        super(131072);
    }

    public String getTypeName () {
        return "AST node";
    }

    public boolean isPatternMatching () {
        return false;
    }
}
