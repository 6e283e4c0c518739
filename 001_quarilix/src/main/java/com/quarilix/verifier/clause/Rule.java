/*
 * Holds a head :- body clause plus per-use state: a map from variable names to Variables, bindings
 * from those Variables to scoped terms, a done flag, and whether the rule has no variables.
 * bindAll needs setVarMap or setVarMapWithFlag called first, because it looks names up in that
 * map.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.predicate.TruePredicate;

import java.util.HashMap;
import java.util.Map;

/**
 * A Rule is a compound term, just like any other, except that it's a binary structure that represents
 * a clause with a head :- body.  Its functor is the ':-' symbol.
 */
public class Rule extends Structure {

    /**
     * Stays null until a setter runs; bindAll dereferences it without a check.
     */
    private Map varMap = null;

    private Map bindingsByVar;
    private boolean done;
    // true if the rule has no variables
    private boolean empty = false;

    public Rule(Term head, Term body) {
        super(":-", head, body);
        bindingsByVar = new HashMap();
        done = false;
    }

    /**
     * An empty map also sets the no-variables flag, and a non-empty one clears it.
     */
    public void setVarMap(Map map) {        
        varMap = map;
        // a null map means the rule has no variables
        if (map != null) {
            empty = map.isEmpty();
        }
        else {
            empty = true;
        }
    }

    /**
     * Takes the flag as given, without checking it against the map.
     */
    public void setVarMapWithFlag(Map map, boolean empty) {
        varMap = map;
        this.empty = empty;
    }

    public Map getVarMap() { return varMap; }

    /**
     * Looks each fact's name up in the variable map and records the fact as that variable's
     * binding; names with no variable are skipped, and a later fact with the same name replaces an
     * earlier binding.
     */
    public void bindAll(NdScopedTerm[] facts) {
        for (int argIdx = 0; argIdx < facts.length; argIdx++) {
            Variable var = (Variable)varMap.get(facts[argIdx].getName());
            if (var != null) {
                bindingsByVar.put(var, facts[argIdx]);
            }
        }
    }

    public void markDone() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public NdScopedTerm getBinding(Variable var) {
        return (NdScopedTerm) bindingsByVar.get(var);
    }
    
    /**
     * Recomputes the flag from the variables the clause factory finds in this rule, overriding
     * whatever a setter stored.
     */
    public final void updateEmpty(QueryContext env) {
        empty = env.getClauseFactory().variablesOf(this).length == 0;
    }

    /**
     * @return true if the rule contains no variables.
     */
    public final boolean isEmpty() {
        return empty;
    }

    public Rule asRule() {
        return this;
    }

    /**
     * A rule whose body is the true predicate is treated as its bare head, e.g. foo :- true
     * unwraps to foo.
     */
    public Term unwrapHead() {
        return getBody() instanceof TruePredicate ? getHead() : this;
    }

    public final Term getHead() {
        return getArg(0).deref();
    }

    public final Term getBody() {
        return getArg(1).deref();
    }

    /**
     * Gives the first goal of the body: the left side of a conjunction, null for a true body, or
     * the whole body otherwise.
     */
    public final Term getBodyHead() {
        Term body = getBody();

        if (body instanceof Conjunction) {
            body = ((Conjunction)body).getArg(0).deref();
        }
        else if (body instanceof TruePredicate) {
            body = null;
        }

        return body;
    }

    public String describe() {
        return getHead().describe();
    }

    public final boolean isRule() {
        return true;
    }

    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitTagged(this, argument);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitTagged(this, argument);
    }
}
