/*
 * Base for two-formula clauses that are typed as logical and use the CLAUSE operator, with the
 * consequent stored first and the antecedent second.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.prom.NdVerificationContext;

public abstract class NdClauseFormula extends NdBinaryFormula {

    public NdClauseFormula(NdVerificationContext vc, NdFormula consequent, NdFormula antecedent) {
        super(vc, NdConstantLogical.logicalType, NdOperator.CLAUSE, consequent, antecedent);
    }

    // --Implementation of Comparable

    public int compareTo(Object o) {

        // We cannot define order
        return 0;
    }
}
