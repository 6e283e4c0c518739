/*
 * Pairs one named variable with the constant values chosen for it in a test case. The constructors
 * accept an array, a single value or two values, and toString prints the variable followed by its
 * values in braces.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdNamedTerm;

class NdTestCaseElement {

    private NdNamedTerm variable;
    private NdConstantTerm[] values;

    NdTestCaseElement(NdNamedTerm variable, NdConstantTerm[] values) {
        super();
        this.variable = variable;
        this.values = values;
    }

    /**
     * Single and paired values are wrapped in arrays of length one and two, so callers of
     * getValues see an array in both cases.
     */
    NdTestCaseElement(NdNamedTerm variable, NdConstantTerm value) {
        super();
        this.variable = variable;
        this.values = new NdConstantTerm[1];
        this.values[0] = value;

    }

    NdTestCaseElement(
            NdNamedTerm variable,
            NdConstantTerm first,
            NdConstantTerm second) {
        super();
        this.variable = variable;
        this.values = new NdConstantTerm[2];
        this.values[0] = first;
        this.values[1] = second;
    }

    public NdNamedTerm getVariable() {
        return variable;
    }

    public NdConstantTerm[] getValues() {
        return values;
    }

    /**
     * For variable v with values a and b this yields "v: {a,b}" (using their string forms); an
     * empty values array yields "v: {}".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(variable).append(": {");
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
            if (i < values.length - 1) {
                buffer.append(",");
            }
        }
        buffer.append("}");
        return buffer.toString();
    }

}
