/*
 * Wraps a formula as an atom named by the formula's toString, keeping the formula for retrieval;
 * visitors treat it as a plain atom.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdFormula;

public class FormulaAtom extends Atom {

    private final NdFormula formula;

    /**
     * Package-private, so only this package creates these.
     */
    FormulaAtom(NdFormula formula) {
        super(formula.toString());
        this.formula = formula;
    }

    public NdFormula getFormula() { return formula; }
    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitTerm(this, argument);
    }
    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitTerm(this, argument);
    }
}
