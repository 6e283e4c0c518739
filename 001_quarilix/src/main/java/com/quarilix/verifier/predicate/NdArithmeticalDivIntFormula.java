package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * The arithmetical integer divide-formula.<p>
 */
public class NdArithmeticalDivIntFormula extends NdMultiplicativeFormula {

    /**
     * the default constructor.<p>
     *
     * @param context the verification context
     * @param l       the left sub-expression
     * @param r       the right sub-expression
     */
    public NdArithmeticalDivIntFormula(NdVerificationContext context,
                                       final NdFormula l,
                                       final NdFormula r)
            throws NdFormulaException {
        // The type is always derived from the operands, because no constructor here accepts a
        // type.
        super(context, NdOperator.INT_DIV, l, r);
    }

    /**
     * Evaluate this formula as a visitor-pattern.<p>
     *
     * @return the result of evaluation
     */
    public Object accept(final NdFormulaVisitor visitor, final Object arg)
            throws NdFormulaException {
        // A formula without a type is refused before any visitor sees it.
        if (getType() == null) throw new NdFormulaException(this, "Incompatible types");
        return visitor.visit(this, arg);
    }

    /**
     * Create a new formula formed from this formula by substituting its children.<p>
     * <p/> The new formula must not be <code>null</code>. <p>
     *
     * @param chd an array of new children
     * @return the new formula
     */
    public NdFormula withChildren(final NdFormula[] chd) {
        NdBaseObject.advAssert(chd != null && chd.length == 2);
        try {
            // Re-derives the type from the new children. A failure raises the assertion, and null
            // is reached only if that assertion returns.
            return new NdArithmeticalDivIntFormula(context, chd[0], chd[1]);
        } catch (NdFormulaException e) {
            NdBaseObject.advAssert(false);
        }
        return null;
    }

    public NdFormula withChildrenChecked(final NdFormula[] chd)
            throws NdFormulaException {
        NdBaseObject.advAssert(chd != null && chd.length == 2);
        // Same as withChildren, except that a type error propagates.
        return new NdArithmeticalDivIntFormula(context, chd[0], chd[1]);
    }

}
