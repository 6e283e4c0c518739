package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * An abstract base-class for all formula-classes.<p>
 */
public abstract class NdAbstractFormula implements NdFormula {

        /**
         * The type of this formula.
         */
        protected final NdModelType type;

        /**
         * The context.
         */
        protected final NdVerificationContext context;

        /**
         * The external AST-node.
         */
        private NdExternalAstNode astNode;

        /**
         * The default constructor.<p>
         * Initialize the fields <code>type</code> and
         * <code>context</code>.<p>
         *
         * @param context the verification context
         * @param type the type of this formula
         */
        NdAbstractFormula(final NdVerificationContext context,
                          final NdModelType type) {
                // Context and type are required. Every formula carries a non-null type unless a
                // subclass bypasses this constructor.
                NdBaseObject.advAssertNonNull(context);
                NdBaseObject.advAssertNonNull(type);
                this.type = type;
                this.context = context;
        }

        /**
         * Passes true to the context as the fourth argument. deriveRelationType is otherwise the
         * same and passes false.
         */
        public static NdModelType deriveArithmeticType(final NdVerificationContext context,
                                                       final NdOperator op,
                                                       final NdFormula left,
                                                       final NdFormula right)
                throws NdIncompatibleTypesException {
                final NdModelType ltype = left.getType();
                final NdModelType rtype = right.getType();
                try {
                        return context.deriveBinaryExpressionType(op, ltype, rtype, true);
                }
                catch (NdVerificationContextException e) {
                        // Any context failure becomes an incompatible-types error that names both
                        // operands.
                        throw new NdIncompatibleTypesException(left, right);
                }
        }

        public static NdModelType deriveRelationType(NdVerificationContext context,
                                                     final NdOperator op,
                                                     final NdFormula left,
                                                     final NdFormula right)
                throws NdIncompatibleTypesException {
                final NdModelType ltype = left.getType();
                final NdModelType rtype = right.getType();
                try {
                        return context.deriveBinaryExpressionType(op, ltype, rtype, false);
                }
                catch (NdVerificationContextException e) {
                        throw new NdIncompatibleTypesException(left, right);
                }
        }


        /**
         * Folds operand types from left to right. For [a, b, c] the result is derive(derive(a, b),
         * c). fs must be non-empty. A single operand returns its own type without consulting the
         * context.
         */
        public static NdModelType deriveNaryType(NdVerificationContext context,
                                                 final NdOperator op,
                                                 final NdFormula[] fs)
                throws NdFormulaException {
                try {
                        NdModelType ntype = fs[0].getType();
                        for (int i = 1; i < fs.length; i++) {
                                ntype = context.deriveBinaryExpressionType(op, ntype, fs[i].getType(), true);
                        }
                        return ntype;
                }
                catch (NdVerificationContextException e) {
                        // The exception names the first two operands, whichever pair failed.
                        throw new NdIncompatibleTypesException(fs[0], fs[1]);
                }
        }

        public NdModelType getType() {
                return type;
        }

        public boolean isCommutative()
        {
          // Subclasses whose operands may be swapped override this.
          return false;  // default to non-commutative
        }

        public boolean isAtomic() {
                // A formula built from sub-formulas is not a leaf; leaf classes override this.
                return false;
        }

        /**
         * Associate this formula with an external AST-node.<p>
         *
         * @param node the external AST-node
         */
        public void setExternalAstNode(final NdExternalAstNode node) {
                this.astNode = node;
        }

        /**
         * Return the AST-node associated with this formula.<p>
         *
         * The value of this property may be <code>null</code>.<p>
         *
         * @return the associated external AST-node.
         */
        public NdExternalAstNode getExternalAstNode() {
                return this.astNode;
        }
}
