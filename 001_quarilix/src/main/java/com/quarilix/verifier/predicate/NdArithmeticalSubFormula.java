package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * The arithmetical minus-formula.<p>
 */
public class NdArithmeticalSubFormula extends NdAdditiveFormula {

        /**
         * The default constructor.<p>
         * <p/>
         *
         * @param context the verification context
         * @param left    the left sub-expression
         * @param right   the right sub-expression
         */
        public NdArithmeticalSubFormula(NdVerificationContext context,
                                        final NdFormula left,
                                        final NdFormula right)
                throws NdFormulaException {
                // Uses NdOperator.MINUS, the same operator as the unary minus formula.
                super(context, NdOperator.MINUS, left, right);
        }

        /**
         * Create a specialized instance of this formula.<p>
         * <p/>
         *
         * @param context the verification context
         * @param ntype the type of the new formula
         */
        public NdArithmeticalSubFormula(NdVerificationContext context,
                                        final NdModelType ntype,
                                        final NdFormula left,
                                        final NdFormula right)
                throws NdFormulaException {
                // Uses the given type without checking it against the operands.
                super(context, ntype, NdOperator.MINUS, left, right);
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
                        // Re-derives the type from the new children instead of keeping the current
                        // one. A failure raises the assertion, and null is reached only if that
                        // assertion returns.
                        return new NdArithmeticalSubFormula(context, chd[0], chd[1]);
                } catch (NdFormulaException e) {
                        NdBaseObject.advAssert(false);
                }
                return null;
        }

        public NdFormula withChildrenChecked(final NdFormula[] chd)
                throws NdFormulaException {
                NdBaseObject.advAssert(chd != null && chd.length == 2);
                // Same construction as withChildren, except that a type error propagates.
                return new NdArithmeticalSubFormula(context, chd[0], chd[1]);
        }

}
