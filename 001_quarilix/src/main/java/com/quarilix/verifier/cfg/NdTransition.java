/*
 * Links exactly one predecessor state to exactly one successor state and passes tokens through
 * unchanged. It keeps the last token in the inherited field so that getToken can return it. Each
 * end is set once with addPred or addSucc and changed afterwards only with replacePred or
 * replaceSucc.
 */
package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

/**
 * represents a basic transition in a flow graph.
 */
public class NdTransition extends NdTransitionBase {

    private NdStateVertex pred;
    private NdStateVertex succ;

    /**
     * constructs an instance of a basic transition
     *
     * @param id the id of this vertex
     */
    NdTransition(int id) {
        super(id);
    }

    public int getSuccSize() {
        return 1;
    }

    public int getPredSize() {
        return 1;
    }

    public void addSucc(NdStateVertex succ) {
        NdBaseObject.advAssert(succ != null);
        // The slot must still be empty, so a second addSucc on the same transition fails this
        // assertion.
        NdBaseObject.advAssert(this.succ == null);
        this.succ = succ;
    }

    public void addPred(NdStateVertex pred) {
        NdBaseObject.advAssert(pred != null);
        NdBaseObject.advAssert(this.pred == null);
        this.pred = pred;
    }

    /**
     * Only index 0 exists, matching getSuccSize of 1, and the result is null until addSucc runs.
     */
    public NdStateVertex getSucc(int i) {
        NdBaseObject.advAssert(i == 0);
        return succ;
    }

    public NdStateVertex getPred(int i) {
        NdBaseObject.advAssert(i == 0);
        return pred;
    }

    public void replacePred(NdStateVertex pred, NdStateVertex newPred) {
        NdBaseObject.advAssert(pred == this.pred && newPred != null);
        this.pred = newPred;
    }

    public void replaceSucc(NdStateVertex succ, NdStateVertex newSucc) {
        NdBaseObject.advAssert(succ == this.succ && newSucc != null);
        this.succ = newSucc;
    }

    /**
     * This is an identity test, so hasPred(null) is true while no predecessor has been added.
     */
    public boolean hasPred(NdStateVertex pred) {
        return this.pred == pred;
    }

    public boolean hasSucc(NdStateVertex succ) {
        return this.succ == succ;
    }

    /**
     * The strategy is not consulted; this returns the token from the last flowFunc call, or null.
     */
    public NdToken getToken(NdStrategy strategy) {
        return token;
    }

    public NdToken flowFunc(NdToken inToken) {
        // a basic pass through
        this.token = inToken;
        return token;
    }

    public NdToken accept(NdControlFlowGraphVisitor visitor) throws NdVerificationException {
        return visitor.visit(this);
    }

    public boolean isBasic() {
        return true;
    }

    public String toString() {
        // Example: a pred printing as (a) and a succ printing as (b) give [{(a)}<-|->{(b)}]; an
        // end that is not set prints as null.
        StringBuffer stringBuffer = new StringBuffer("[{");
        stringBuffer.append(pred);
        stringBuffer.append("}<-|->{");
        stringBuffer.append(succ);
        stringBuffer.append("}]");
        return stringBuffer.toString();
    }

}
