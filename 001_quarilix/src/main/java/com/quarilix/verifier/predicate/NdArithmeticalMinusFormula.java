package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * The arithmetical unary-minus formula.<p>
 */
public class NdArithmeticalMinusFormula extends NdUnaryFormula {

        /**
         * The default constructor.<p>
         * <p/>
         *
         * @param operand the sub-expression
         */
        public NdArithmeticalMinusFormula(NdVerificationContext context,
                                          final NdFormula operand) {
                // Shares NdOperator.MINUS with binary subtraction. The two are told apart by arity
                // and class.
                super(context, NdOperator.MINUS, operand);
        }

        /**
         * The specialized constructor.<p>
         * <p/>
         *
         * @param operand the sub-expression
         */
        public NdArithmeticalMinusFormula(NdVerificationContext context,
                                          final NdModelType ntype,
                                          final NdFormula operand) {
                super(context, ntype, NdOperator.MINUS, operand);
        }

        /**
         * Evaluate this formula as a visitor-pattern.<p/>
         *
         * @return the result of evaluation
         */
        public Object accept(final NdFormulaVisitor visitor, final Object arg)
                throws NdFormulaException {
                // Unlike the binary arithmetic formulas, no null-type check happens here.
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
                NdBaseObject.advAssert(chd != null && chd.length == 1);
                // Exactly one child is required, and the current type is kept without re-deriving
                // it.
                return new NdArithmeticalMinusFormula(context, this.getType(), chd[0]);
        }

        public NdFormula withChildrenChecked(final NdFormula[] chd)
                throws NdFormulaException {
                // Nothing is re-checked here, so this behaves exactly like withChildren.
                return this.withChildren(chd);
        }
}
