package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * The arithmetical plus-formula.<p>
 */
public class NdArithmeticalAddFormula extends NdAdditiveFormula {

    /**
     * The default constructor.<p>
     * <p/>
     *
     * @param context the verification context
     * @param left    the left sub-expression
     * @param right   the right sub-expression
     */
    public NdArithmeticalAddFormula(NdVerificationContext context,
                                    final NdFormula left,
                                    final NdFormula right)
            throws NdFormulaException {
        super(context, NdOperator.PLUS, left, right);
    }

    /**
     * Create a specialized instance of this formula.<p>
     * <p/>
     *
     * @param ntype the type of the new formula
     */
    public NdArithmeticalAddFormula(NdVerificationContext context,
                                    final NdModelType ntype,
                                    final NdFormula left,
                                    final NdFormula right)
            throws NdFormulaException {
        // The given type is used unchecked, which lets withChildren keep the current type.
        super(context, ntype, NdOperator.PLUS, left, right);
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
        // Addition is binary, so exactly two children are required.
        NdBaseObject.advAssert(chd != null && chd.length == 2);
        try {
            // Keeps this formula's type rather than re-deriving it from the new children. If
            // construction throws, the assertion is raised, and null is returned only when that
            // assertion does not stop execution.
            return new NdArithmeticalAddFormula(context, this.getType(), chd[0], chd[1]);
        } catch (NdFormulaException e) {
            NdBaseObject.advAssert(false);
        }
        return null;
    }

    public NdFormula withChildrenChecked(final NdFormula[] chd)
            throws NdFormulaException {
        NdBaseObject.advAssert(chd != null && chd.length == 2);
        // Re-derives the type from the new children, so an incompatible operand is reported as
        // NdFormulaException.
        return new NdArithmeticalAddFormula(context, chd[0], chd[1]);
    }
}
