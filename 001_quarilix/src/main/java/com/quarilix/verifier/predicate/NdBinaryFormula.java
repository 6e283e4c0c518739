package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * A basic binary formula.<p>
 */
public abstract class NdBinaryFormula extends NdAbstractFormula {

        /**
         * The common formula-operator of this formula.
         */
        public final NdOperator operator;

        /**
         * The left-hand side of this formula.
         */
        public final NdFormula left;

        /**
         * The right-hand side of this formula.
         */
        public final NdFormula right;

        /**
         * The cached hash-code, just computed once.
         */
        private final int cachedHash;

        /**
         * Holds the same two objects as left and right. getChildren returns this array itself, so
         * callers must not write to it.
         */
        private final NdFormula[] operands;

        NdBinaryFormula(NdVerificationContext context,
                        final NdOperator operator,
                        final NdFormula l,
                        final NdFormula r)
                throws NdFormulaException {
                // Always uses arithmetic type derivation. Subclasses that need a different type
                // pass it to the other constructor.
                this(context, deriveArithmeticType(context, operator, l, r), operator, l, r);
        }

        public NdBinaryFormula(NdVerificationContext context,
                               final NdModelType ntype,
                               final NdOperator op,
                               final NdFormula l,
                               final NdFormula r) {
                super(context, ntype);
                // Assert all the parameters are not null.
                NdBaseObject.advAssertNonNull(op);
                NdBaseObject.advAssertNonNull(l);
                NdBaseObject.advAssertNonNull(r);
                // Initialize the fields.
                this.operator = op;
                this.operands = new NdFormula[]{l, r};
                this.left = l;
                this.right = r;
                // Computed once, so the operands' hash codes must not change afterwards. XOR
                // ignores operand order, so (a + b) and (b + a) hash alike. For (x op x) the
                // operand terms cancel and the hash is operator.hashCode().
                this.cachedHash = (operator.hashCode() ^ left.hashCode() ^ right.hashCode());
        }

        /**
         * Return the left-hand side of this formula.<p>
         * <p/>
         *
         * @return the left-hand side.
         */
        public NdFormula getLeft() {
                return left;
        }

        /**
         * Return the right-hand side of this formula.<p>
         * <p/>
         *
         * @return the right-hand side.
         */
        public NdFormula getRight() {
                return right;
        }

        /**
         * Compare this formula with the specified object for equality.<p>
         * <p/> This binary formula is equal to the specified object
         * iff the object is not <code>null</code> and it is an instance
         * of <code>NdBinaryFormula</code> and has a common operator and
         * both corresponding left- and right-hand sides equal.<p>
         *
         * @param other the object to compare with
         * @return <code>true</code> iff the specified object is equal to
         *         this binary formula
         */
        public boolean equals(final Object other) {
                if (other == this) return true;
                if (other instanceof NdBinaryFormula) {
                        final NdBinaryFormula rf = (NdBinaryFormula) other;
                        // The operator is compared by identity, and any NdBinaryFormula subclass
                        // may be equal to this one. Equal formulas have equal operator and
                        // operands, which keeps the cached hash consistent with equals.
                        return (this.operator == rf.operator &&
                                this.left.equals(rf.left) &&
                                this.right.equals(rf.right));
                }
                return false;
        }

        /**
         * Return this formula as a <code>String</code>.<p>
         * <p/>
         *
         * @return a <code>String</code> representation of this formula
         */
        public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append('(').append(left).append(' ').append(operator).append(' ').append(right).append(')');
                return sb.toString();
        }

        /**
         * Return a hash-code value for this object.<p>
         *
         * @return this object's hash-code value
         */
        public int hashCode() {
                return cachedHash;
        }

        /**
         * Return whether this formula has children or not.<p>
         * <p/>
         *
         * @return <code>true</code> iff this formula has children
         */
        public boolean hasChildren() {
                return true;
        }

        /**
         * Return the children contained in this formula.<p>
         * <p/>
         *
         * @return the children contained in this formula
         */
        public final NdFormula[] getChildren() {
                // The internal array is returned without a copy.
                return operands;
        }

        /**
         * Return the operator of this formula <br>
         * <p/>
         *
         * @return the operator of this formula
         */
        public final NdOperator getOperator() {
                return this.operator;
        }

        public boolean isAtomic() {
                return false;
        }

        public boolean isNegated() {
                return false;
        }
}
