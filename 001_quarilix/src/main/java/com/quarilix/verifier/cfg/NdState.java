/*
 * Holds one state of the flow graph: a vertex tied to a single AST node, with at most one incoming
 * and one outgoing transition, the scopes that apply at that point, and a string-keyed annotation
 * map created on first use. States link only to transitions. Equality and hashing rest on the
 * vertex id alone. A state passes tokens through unchanged, so any token data sits in the
 * transitions on either side. Scope lookups and getSlot read either the AST node or the stored
 * scope, depending on the node.
 */
package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * State acts as a canonical organizational structure to store, organize and group all
 * the information which pertains to a particular state in the flow graph. The
 * organization consists recording the associated ast node , recording the
 * predecessor transition of the state, recording its successor transition, recording its
 * scope information. In addition there are slots for generic annotation.
 */
public class NdState implements NdStateVertex {
    public static final int DEFAULT_TOKEN_ID = -1;
    private final NdPromAstNode astNode;
    private final int vertexId;
    private NdTransitionVertex pred;
    private NdTransitionVertex succ;
    /**
     * Stays null until the first annotate call, and every reader checks for that. Being a TreeMap,
     * it keeps keys sorted and rejects a null key.
     */
    private Map annotations;
    private final NdBranchingScope branchingScope;
    protected NdNamingScope _variableScope;

    /**
     * constructs an instance of a state
     *
     * @param variableScope  the variable scope at the state
     * @param branchingScope the branching scope at the state
     * @param id             the id of this vertex
     * @param astNode        the ast node associated with this state
     */
    protected NdState(NdNamingScope variableScope, NdBranchingScope branchingScope, int id, NdPromAstNode astNode) {
        this.vertexId = id;
        this.astNode = astNode;
        // Links the AST node back to this vertex, so astNode must not be null here.
        astNode.setFlowGraphVertex(this);
        _variableScope = variableScope;
        this.branchingScope = branchingScope;
    }

    public NdExternalAstNode getAstToken() {
        return astNode;
    }

    public NdTransitionVertex getSucc() {
        return succ;
    }

    public NdTransitionVertex getPred() {
        return pred;
    }

    /**
     * Identity flow: it returns the same token instance it is given.
     */
    public NdToken flowFunc(NdToken token) {
        return token;
    }

    public void reset(NdStrategy strategy) {
    }

    public NdToken accept(NdControlFlowGraphVisitor visitor) throws NdVerificationException {
        return visitor.visit(this);
    }

    /**
     * Rewires the incoming edge. The old predecessor must be the exact object held now (an
     * identity test, not equals), and the replacement must be a transition, because states link
     * only to transitions.
     */
    public void replacePred(NdVertex pred, NdVertex newPred) {
        NdBaseObject.advAssert(pred != null && newPred != null);
        NdBaseObject.advAssert(this.pred == pred);
        NdBaseObject.advAssert(newPred instanceof NdTransitionVertex);
        this.pred = (NdTransitionVertex) newPred;
    }

    /**
     * Does for the outgoing edge what replacePred does for the incoming one, with the same
     * identity and type checks.
     */
    public void replaceSucc(NdVertex succ, NdVertex newSucc) {
        NdBaseObject.advAssert(succ != null && newSucc != null);
        NdBaseObject.advAssert(this.succ == succ);
        NdBaseObject.advAssert(newSucc instanceof NdTransitionVertex);
        this.succ = (NdTransitionVertex) newSucc;
    }

    /**
     * Unlike replaceSucc, nothing is checked here; passing null clears the edge, so hasSucc then
     * reports false.
     */
    public void setSucc(NdTransitionVertex succ) {
        this.succ = succ;
    }

    public void setPred(NdTransitionVertex pred) {
        this.pred = pred;
    }

    public boolean hasSucc() {
        return succ != null;
    }

    public boolean hasPred() {
        return pred != null;
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(");
        stringBuffer.append(astNode);
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * The hash is the vertex id, which keeps it consistent with equals.
     */
    public int hashCode() {
        return getId();
    }

    public int getId() {
        return vertexId;
    }

    /**
     * Any NdStateVertex with the same id counts as equal, even one of another class, so distinct
     * ids are what keep states apart in hash sets.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || (!(obj instanceof NdStateVertex)))
            return false;
        return ((NdStateVertex) obj).getId() == vertexId;
    }

    public NdBranchingScope getBranchingScope() {
        NdBaseObject.advAssertNonNull(branchingScope);
        return branchingScope;
    }

    public NdNamingScope getNamingScope() {
        // The dummy sentinel node has no scope of its own, so the scope given at construction is
        // used. For every other node, the AST node's scope is returned and _variableScope is
        // ignored.
        if (astNode == NdPromAstNode.DUMMY_TOKEN) {
            return _variableScope;
        }
        return astNode.getNamingScope();
    }

    public NdNamingScope getFunctionalScope() {
        // Walks outward from the stored variable scope, not from getNamingScope, and stops at the
        // first functional scope. It returns null when none is found or when the stored scope is
        // null.
        NdNamingScope _scope = _variableScope;
        while (_scope != null) {
            if (_scope.isFunctional()) {
                break;
            }
            _scope = _scope.getOuterScope();
        }
        return _scope;
    }

    public void annotate(String string, Object object) {
        if (annotations == null) {
            annotations = new TreeMap();
        }
        annotations.put(string, object);
    }

    public Object getAnnotation(String s) {
        return annotations == null ? null : annotations.get(s);
    }

    public Object removeAnnotation(String s) {
        return annotations == null ? null : annotations.remove(s);
    }

    /**
     * The keys name and CONTAINER_NODE are answered from the AST node and the variable scope. An
     * annotation stored under either key is never returned here, though getAnnotation still
     * returns it.
     */
    public Object getSlot(String s) {
        if (s.equals("name")) {
            return astNode.getName();
        } else if (s.equals("CONTAINER_NODE")) {
            return _variableScope.getContainerNode();
        } else {
            return annotations == null ? null : annotations.get(s);
        }
    }

    /**
     * Before the first annotation this returns null rather than an empty iterator. The two
     * computed slots of getSlot are not listed.
     */
    public Iterator getSlotNameIterator() {
        return annotations == null ? null : annotations.keySet().iterator();
    }

    public long getTypeTagSlot() {
        return astNode.getId();
    }

    public String getTypeTagNameSlot() {
        return astNode.getLabel();
    }
}
