/*
 * Makes structural copies of terms in which each distinct unbound variable gets a fresh Variable.
 * Constants, atoms, nil, literal facts and property wrappers are shared rather than copied.
 * copyTerm dereferences a term, copies its arguments bottom-up, and passes them as the visitor
 * argument to the matching visit method, which rebuilds the node. The variable map is cleared for
 * each copy call, so variables shared inside one term stay shared in its copy but never link two
 * separate copies. matchAndCopy unifies, copies the bound pattern, and then pops the bindings.
 */
package com.quarilix.verifier.clause;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;

import java.util.HashMap;
import java.util.Map;

public class TermCopier extends DefaultVisitor {
    static final StringTerm ANSWER = new StringTerm("answer");
    /**
     * Maps each original Variable to its copy; it is cleared at the start of every copy call.
     */
    private final Map variableCopies = new HashMap();           // Variable -> Variable
    private static final Term[] EMPTY_ARGS = new Term[0];

    public TermCopier(final QueryContext queryContext) {
    }

    // Copies the term visiting the Variables
    private Term copyTerm(final Term t) {
        // A bound variable dereferences to its value, so the value is copied and the variable is
        // not.
        Term term = t.deref();
        final int arity = term.arity(); 
        final Term[] copiedArgs;
        // For a leaf such as a constant, arity is 0 and the shared empty array is passed on
        // instead.
        if (arity > 0) {
            copiedArgs = new Term[arity]; 
            for (int i = 0; i < arity; ++i) {
                // All of the arguments must be copied before the structure is copied
                copiedArgs[i] = copyTerm(term.getArg(i));
            }
        } else {
            copiedArgs = EMPTY_ARGS;
        }

        // The visitor receives the already copied arguments in place of the usual arg, so each
        // visit method here casts arg to Term[].
        Term copiedTerm = (Term) term.applyVisitor(this, copiedArgs);
        return copiedTerm;
    }

    public Term copy(final Term term) {
        // Because the map is cleared here, two copies of the same term get distinct fresh
        // variables.
        variableCopies.clear();
        return copyTerm(term);
    }

    public Rule copyTagged(final Rule rule) {
        Rule taggedCopied = (Rule) copy(rule);
        // The copied rule's var map is set to null, which replaces the map that visitTagged
        // carried over from the original.
        taggedCopied.setVarMapWithFlag(null, rule.isEmpty());
        return taggedCopied;
    }

    public Term matchAndCopy(final Term pattern, final Term target) {
        Term copy = null;
        boolean match = false;
        {
            // A fresh stack records the variables bound by unify. The copy is taken before
            // popDown(0), so it holds the bound values.
            final GoalStack trail = new GoalStack();
            match = pattern.unify(target, trail);
            if (match) {
                copy = copy(pattern);
            }
            trail.popDown(0);
        }
        return match ? copy : null;
    }


    public Object visitVariable(Variable term, Object arg) {
        Variable copy;
        // The first visit of an original variable creates its copy and later visits reuse it, so X
        // in f(X, X) maps to one new variable.
        if (!variableCopies.containsKey(term)) {
            copy = new Variable();
            variableCopies.put(term, copy);
        } else {
            copy = (Variable) variableCopies.get(term);
        }
        return copy;
    }

    public Object visitTagged(final Rule tagged, final Object arg) {
        final Term[] args = (Term[]) arg;
        NdAssert.assertEquals(args.length, 2);
        final Rule copied = new Rule(args[0], args[1]);
        copied.setVarMapWithFlag(tagged.getVarMap(), tagged.isEmpty());
        return copied;
    }

    public Object visitCons(final ListTerm cons, final Object arg) {
        final Term[] args = (Term[]) arg;
        NdAssert.assertEquals(args.length, 2);
        final ListTerm copied = new ListTerm(args[0], args[1]);
        return copied;
    }

    public Object visitPair(final Conjunction pair, final Object arg) {
        final Term[] args = (Term[]) arg;
        NdAssert.assertEquals(args.length, 2);
        final Conjunction pairCopy = new Conjunction(args[0], args[1]);
        return pairCopy;
    }

    public Object visitStructure(final Structure term, final Object arg) {
        final Term[] args = (Term[]) arg;
        final Structure copy = term.withArgs(args);
        return copy;
    }

    /**
     * Property wrappers, literals, constants, atoms and object values are returned as they are, so
     * a copy shares them with the original.
     */
    public Object visitWrapper(final PropertyTerm wrapper, final Object arg) {
        return wrapper;        //  Don't copy property-wrappers
    }

    public Object visitDisjunction(final Disjunction disjunction, final Object arg) {
        final Term[] args = (Term[]) arg;
        Disjunction copy = new Disjunction(args);
        return copy;
    }

    public Object visitNil(final Nil nil, final Object arg) {
        Nil copy = nil;
        return copy;
    }

    @Override
    public Object visitLiteral(FactTerm atomicLiteral, Object arg) {
        return atomicLiteral;
    }

    public Object visitConstant(final ConstantTermClause term, final Object arg) {
        ConstantTermClause copy = term;
        return copy;
    }

    public Object visitTerm(final Atom term, final Object arg) {
        Atom copy = term;
        return copy;
    }

    public Object visitObjectValue(AtomicValue atomicValue, Object arg) {
        return atomicValue;
    }
}
