package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * The arithmetical divide-formula.<p/>
 */
public class NdArithmeticalDivFormula extends NdMultiplicativeFormula {

        /**
         * The default constructor.<p/>
         * <p/>
         *
         * @param context the verification context
         * @param left    the left sub-expression
         * @param right   the right sub-expression
         */
        public NdArithmeticalDivFormula(NdVerificationContext context,
                                        final NdFormula left,
                                        final NdFormula right)
                throws NdFormulaException {
                super(context, NdOperator.DIVIDE, left, right);
        }

        /**
         * The specialized constructor.<p/>
         * <p/>
         *
         * @param context the verification context
         */
        public NdArithmeticalDivFormula(NdVerificationContext context,
                                        final NdModelType ntype,
                                        final NdFormula left,
                                        final NdFormula right)
                throws NdFormulaException {
                // Uses the given type without checking it against the operands.
                super(context, ntype, NdOperator.DIVIDE, left, right);
        }

        /**
         * Evaluate this formula as a visitor-pattern.<p/>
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
         * Create a new formula formed from this formula by substituting its children.<p/>
         * <p/> The new formula must not be <code>null</code>. <p/>
         *
         * @param chd an array of new children
         * @return the new formula
         */
        public NdFormula withChildren(final NdFormula[] chd) {
                // Division is binary, so exactly two children are required.
                NdBaseObject.advAssert(chd != null && chd.length == 2);
                try {
                        // Unlike addition, this re-derives the type from the new children instead
                        // of keeping the current one. A type failure raises the assertion, and
                        // null is reached only if that assertion returns.
                        return new NdArithmeticalDivFormula(context, chd[0], chd[1]);
                } catch (NdFormulaException e) {
                        NdBaseObject.advAssert(false);
                }
                return null;
        }

        public NdFormula withChildrenChecked(final NdFormula[] chd)
                throws NdFormulaException {
                NdBaseObject.advAssert(chd != null && chd.length == 2);
                // Same construction as withChildren, except that a type error propagates to the
                // caller.
                return new NdArithmeticalDivFormula(context, chd[0], chd[1]);
        }
}
