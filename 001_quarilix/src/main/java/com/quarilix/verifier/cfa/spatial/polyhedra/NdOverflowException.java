/*
 * Signals that an integer polyhedra computation produced Long.MAX_VALUE or Long.MIN_VALUE, as
 * linearCombination checks; it can also carry the predicate being processed.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

public class NdOverflowException extends NdPolyhedraException {

private NdTopLevelPredicate formula;

    public NdOverflowException( ) {
       super("Overflow has beeen detected" );
    }

    public NdOverflowException( NdTopLevelPredicate _formula, NdFormula context ) {
       super("Overflow has beeen detected" );
       formula = _formula;
    }

    public NdTopLevelPredicate getFormula() {
    	return formula;
    }
}
