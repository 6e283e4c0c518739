package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Term;

/**
 * Base class for built in clauses.
 */
public abstract class BuiltinClause extends Structure implements NdVerifierComponent {

    /* two */
    public static final int ARITY_BINARY = 0x2;

    /* one */
    public static final int ARITY_UNARY = 0x1;

    /* zero */
    public static final int ARITY_NULLARY = 0x0;

    /**
     * ARITY_NULLARY, ARITY_UNARY and ARITY_BINARY give arity values 0, 1 and 2.
     */
    public BuiltinClause(String functor, int arity) {
        super(functor, arity);
    }

    public BuiltinClause(String functor) {
        super(functor);
    }

    public BuiltinClause(String functor, Term[] args) {
        super(functor, args);
    }

    /**
     * determine whether a given predicate is defined over the specified arguments
     * 
     * @param inference
     *            current goal context
     * @return MatchResult Is Match defined
     * @see MatchResult
     */
    abstract public MatchResult getCost(InferenceContext inference);

    /**
     * @return true to signify that a predicate is a built-in
     */
    public boolean isBuiltin() {
        return true;
    }

    /** @return true to signify that a predicate is to be treated opaquely */
    public boolean isBuiltinOpaque() {
        return false;
    }

    /**
     * Opacity comes only from isBuiltinOpaque, so subclasses override that method.
     */
    public boolean isOpaque() {
        return isBuiltinOpaque();
    }

    abstract public Structure withArgs(Term[] args);

    /**
     * Built-ins take no child components. The argument is ignored and nothing is thrown.
     */
    public void add(NdVerifierComponent comp) throws NdIncompatibleComponentsException {
        // nothing to do here
    }

    public String getComponentName() {
        return getName();
    }

    /**
     * The "builtin: " prefix marks built-ins in rendered output.
     */
    public String toString() {
        StringBuffer res = new StringBuffer();
        res.append("builtin: ").append(formatTerm());
        return res.toString();

    }
}
