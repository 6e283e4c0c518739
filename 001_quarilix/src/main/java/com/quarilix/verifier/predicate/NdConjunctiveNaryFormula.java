package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 *  An n-ary conjunction.<p/>
 */
public class NdConjunctiveNaryFormula extends NdNaryFormula {

    /**
     * The specialized constructor.<p/>
     *
     * @param context the context
     * @param c       the conjuncts
     */
    public NdConjunctiveNaryFormula(NdVerificationContext context, NdFormula[] c) {
        // The type is always LOGICAL_TYPE. The conjuncts' own types are not checked.
        super(context, NdConstantLogical.logicalType, NdOperator.AND, c);
    }

    public NdFormula withChildren(final NdFormula[] chd) {
        // At least one conjunct is required.
        NdBaseObject.advAssert(chd != null && chd.length > 0);
        return new NdConjunctiveNaryFormula(context, chd);
    }

    public NdFormula withChildrenChecked(final NdFormula[] chd) throws NdFormulaException {
        // Nothing is re-checked here, so this behaves exactly like withChildren.
        return this.withChildren(chd);
    }

    /**
     * Evaluate this formula as a visitor-pattern.<p/>
     *
     * @param visitor the visitor
     * @param arg     the user argument which may be null
     * @return the result of evaluation
     */
    public Object accept(final NdFormulaVisitor visitor, final Object arg)
            throws NdFormulaException {
        return visitor.visit(this, arg);
    }

    public int compareTo(Object o) {
        int result;
        if (o instanceof NdConjunctiveNaryFormula) {
            NdConjunctiveNaryFormula cnf = (NdConjunctiveNaryFormula) o;
            // A conjunction with more conjuncts compares as less than one with fewer.
            if (cnf.formulas.length > formulas.length) {
                result = 1;
            } else if (cnf.formulas.length < formulas.length) {
                result = -1;
            } else {
                result = 0;
            }
            int i = 0;
            while (result == 0 && i < formulas.length) {
                // Equal lengths are ordered by the first pair of conjuncts that differ. Each pair
                // is compared as other's conjunct against this one's.
                result = cnf.formulas[i].compareTo(formulas[i]);
                i++;
            }
        } else {
            // Any object that is not a conjunction compares as greater than this one.
            result = -1;
        }
        return result;
    }
}
