/*
 * Holds terms pushed during unification; popDown pops them back to a saved depth and resets each
 * one.
 */
package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.util.NdStack;

public class GoalStack extends NdStack {
    
    public final void popDown(int to) {
        // If to >= size(), n <= 0 and nothing pops; with size 5 and to 2, three terms pop.
        final int n = size() - to;
        Term t;
        for (int i = 0; i < n; i++) {
            t = (Term)pop();
            t.reset();
        }
    }

}
