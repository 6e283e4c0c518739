/*
 * N-ary formula that applies PLUS to its survivor operands. Visitors are not dispatched; accept
 * returns the argument unchanged. Both rebuild methods require at least one operand. withChildren
 * turns the constructor's checked exception into an assertion failure, while withChildrenChecked
 * lets it propagate.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.prom.NdVerificationContext;

public class NdUnionNaryFormula extends NdNaryFormula {

    public NdUnionNaryFormula(NdVerificationContext vc, NdFormula[] survivors) throws NdFormulaException {
        super(vc, NdOperator.PLUS, survivors);
    }

    public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
        return argument;
    }

    public NdFormula withChildren(NdFormula[] suppliedOperands) {
        NdAssert.assertTrue(suppliedOperands != null && suppliedOperands.length > 0);

        // State of preconditions validated already, callee cannot possibly fail under
        // these conditions
        try {
            return new NdUnionNaryFormula(context, suppliedOperands);
        } catch (NdFormulaException e) {

            // Should really not happen
            NdAssert.fail("Unexpected flow");
            return null;
        }
    }

    public NdFormula withChildrenChecked(NdFormula[] suppliedOperands) throws NdFormulaException {
        NdAssert.assertTrue(suppliedOperands != null && suppliedOperands.length > 0);

        // Throws NdFormulaException as expected
        return new NdUnionNaryFormula(context, suppliedOperands);
    }

    public boolean isNegated() {
        return true;
    }

    public int compareTo(Object o) {
        int result;

        if (o instanceof NdUnionNaryFormula) {
            NdUnionNaryFormula otherCbf = (NdUnionNaryFormula)o;

            // Two unions compare first by operand count, with more operands sorting earlier, then
            // operand by operand using the other union's operand as the receiver. For example,
            // three operands against two gives -1.
            if (otherCbf.formulas.length > formulas.length) {
                result = 1;
            } else if (otherCbf.formulas.length < formulas.length) {
                result = -1;
            } else {
                result = 0;
            }
            for (int i = 0; result == 0 && i < formulas.length; i++) {
                result = otherCbf.formulas[i].compareTo(formulas[i]);
            }
        } else {
            // Against any other object, this union sorts first.
            result = -1;
        }
        return result;
    }
}
