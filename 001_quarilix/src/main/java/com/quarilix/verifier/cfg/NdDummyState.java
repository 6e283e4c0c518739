/*
 * Pass-through state carrying the dummy token, used to fill gaps between transitions; its flow
 * function returns the input token unchanged, and it prints as (d).
 */
package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;

public class NdDummyState extends NdState {

    NdDummyState(final NdNamingScope aVariableScope,
                 final NdBranchingScope aBranchingScope,
                 final int id) {
        super(aVariableScope, aBranchingScope, id, NdPromAstNode.DUMMY_TOKEN);
    }

    public NdToken flowFunc(final NdToken inputToken) {
        return inputToken;
    }

    public String toString() {
        return "(d)";
    }

    public NdNamingScope getNamingScope() {
        return _variableScope;
    }

}
