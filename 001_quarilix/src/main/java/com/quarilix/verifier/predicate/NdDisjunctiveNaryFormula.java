/*
 * N-ary OR node over logical formulas: it fixes the operator to OR and the type to the logical
 * type, rebuilds itself over new children in the same context, and orders itself against other
 * formulas by child count and then child by child.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * Represents disjunctions of predicate formulas.
 *
 */
public class NdDisjunctiveNaryFormula extends NdNaryFormula {

    public NdDisjunctiveNaryFormula(NdVerificationContext context, NdFormula[] formulas) {
        super(context, NdConstantLogical.logicalType, NdOperator.OR, formulas);
    }

    public boolean isCommutative() {
        return true;
    }


    public NdFormula withChildren(NdFormula[] formulas) {
        // A null or empty child array fails the assertion before a new node is made.
        NdBaseObject.advAssert(formulas != null && formulas.length > 0);
        return new NdDisjunctiveNaryFormula(context, formulas);
    }

    public NdFormula withChildrenChecked(NdFormula[] formulas) throws NdFormulaException {
        NdBaseObject.advAssert(formulas != null && formulas.length > 0);
        return new NdDisjunctiveNaryFormula(context, formulas);
    }


    public int compareTo(Object o) {
        final int ret;
        if (o instanceof NdDisjunctiveNaryFormula) {
            final NdDisjunctiveNaryFormula that = (NdDisjunctiveNaryFormula) o;
            // More children in that makes this compare greater, so 2 children against 3 gives
            // CMP_GREATER; any other formula kind gives CMP_LESS.
            if (that.formulas.length > this.formulas.length) {
                ret = CMP_GREATER;
            } else if (that.formulas.length < this.formulas.length) {
                ret = CMP_LESS;
            } else {
                ret = CMP_EQUAL;
            }
            int i = 0;
            while (ret == CMP_EQUAL && i < this.formulas.length) {
                // that.formulas[i] is read before i++ takes effect, so both sides use the same
                // index; the first nonzero child comparison is returned, with the operands
                // reversed.
                final int cmp = that.formulas[i].compareTo(this.formulas[i++]);
                if (cmp != 0) return cmp;
            }
        } else {
            ret = CMP_LESS;
        }
        return ret;
    }

    public Object accept(NdFormulaVisitor visitor, Object data) throws NdFormulaException {
        return visitor.visit(this, data);
    }
}
