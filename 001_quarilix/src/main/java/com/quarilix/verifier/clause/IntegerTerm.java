/*
 * Integer constant term backed by an NdConstantInteger, which longValue casts back to read.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdConstantInteger;

public class IntegerTerm extends ConstantTermClause {
    public IntegerTerm(long val) {
        super(new NdConstantInteger(val));
    }

    public final long longValue() {
        return ((NdConstantInteger) getTerm()).getValue();
    }

    /**
     * Truncates to the low 32 bits; e.g. 4294967297 hashes to 1.
     */
    public int hashCode() {
        return (int) longValue();
    }

    /**
     * Compares the wrapped constants with their equals, so only another IntegerTerm can be equal.
     */
    public boolean equals(Object obj) {
        return obj == this
                || obj != null && obj instanceof IntegerTerm
                    && getTerm().equals(((IntegerTerm)obj).getTerm());
    }
}
