/*
 * Terminal state of a control flow graph: it rejects any successor transition, records the token
 * passed to its flow function, and returns that token from getToken until cleanTokens clears it.
 */
package com.quarilix.verifier.cfg;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;

public class NdEndState extends NdState {

    private NdToken token;

    NdEndState(final NdNamingScope aVariableScope, final NdBranchingScope aBranchingScope,
               int id) {
        super(aVariableScope, aBranchingScope, id, NdPromAstNode.DUMMY_TOKEN);
    }

    public void setSucc(NdTransitionVertex t) {
        // Asserts on any attempt to give the end state an outgoing transition.
        NdBaseObject.advAssert(false); // -- Not supported.
    }

    public NdToken accept(NdControlFlowGraphVisitor visitor)
            throws NdVerificationException {
        return visitor.visit(this);
    }

    public NdToken flowFunc(final NdToken inputToken) {
        // Keeps the incoming token so it can be read after the flow has reached the end.
        token = inputToken;
        return inputToken;
    }

    public NdToken getToken(NdStrategy strategy) {
        // Returns the stored token whatever the strategy; it is null before the first flowFunc
        // call or after cleanTokens.
        return token;
    }

    public void cleanTokens() {
        this.token = null;
    }

    public NdNamingScope getNamingScope() {
        return _variableScope;
    }

    public void setNamingScope(final NdNamingScope scope) {
        NdAssert.assertNotNull(scope);
        _variableScope = scope;
    }

    /**
     * Does nothing; only cleanTokens clears the stored token.
     */
    public void reset(NdStrategy strategy) {
    }

    public String toString() {
        return "(e)";
    }

}
