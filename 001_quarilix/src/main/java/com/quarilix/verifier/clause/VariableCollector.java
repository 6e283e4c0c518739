/*
 * Gathers the distinct Variables in a term: collect follows deref chains, walks every argument
 * depth-first and lets visitVariable add each variable to a set, while variablesOf resets the set,
 * runs the walk and copies the set into an array.
 */
package com.quarilix.verifier.clause;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VariableCollector extends DefaultVisitor {
    private final Set found = new HashSet();

    private void collect(Term term) {
        // if there is a meaningful deref chain,
        // use deref'ed clause
        if (term.deref() != term) {
            collect(term.deref());
        }
        else {
            int count = term.arity();
            for (int idx = 0; idx < count; idx++) {
                collect(term.getArg(idx));
            }
            term.applyVisitor(this, null);
        }
    }

    /**
     * Clears the set first, so each call discards the previous call's results; the array order
     * follows HashSet iteration, not order of appearance.
     */
    public Term[] variablesOf(Term item) {
        found.clear();
        collect(item);
        int idx = 0;
        Term[] list = new Term[found.size()];
        for (Iterator i = found.iterator(); i.hasNext(); ) {
            list[idx++] = (Variable) i.next();
        }

        return list;
    }

    /**
     * A variable seen more than once is stored only once, so it appears once in the result.
     */
    public Object visitVariable(Variable cls, Object argument) {
        if (!found.contains(cls)) {
            found.add(cls);
        }

        return argument;
    }
}
