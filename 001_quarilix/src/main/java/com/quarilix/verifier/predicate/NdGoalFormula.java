/*
 * Goal clause whose two operands are read back by position from the clause's children. Rebuilding
 * never changes this goal; it creates a new goal on the same context.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.prom.NdVerificationContext;

/**
 * A clause of two operands, printed as "left :- right". Visitors are not applied to it.
 */
public class NdGoalFormula extends NdClauseFormula {

    public NdGoalFormula(NdVerificationContext vc, NdFormula left, NdFormula right) {
        super(vc, left, right);
    }

    public NdFormula getFirstOperand() {
        // Index 0 holds the consequent that was passed to the superclass, so this is the left
        // side.
        return super.getChildren()[0];
    }

    public NdFormula getSecondOperand() {
        return super.getChildren()[1];
    }

    public NdFormula withChildren(NdFormula[] suppliedOperands) {
        // Exactly two operands are required because index 0 becomes the first operand and index 1
        // the second; any other length fails the assertion.
        NdAssert.assertTrue(suppliedOperands != null && suppliedOperands.length == 2);
        NdGoalFormula newGoal = new NdGoalFormula(context, suppliedOperands[0], suppliedOperands[1]);

        return newGoal;
    }

    public NdFormula withChildrenChecked(NdFormula[] suppliedOperands) throws NdFormulaException {

        // Throws Exception as expected
        return withChildren(suppliedOperands);
    }

    // ---Implementation of Java.lang.Object

    public String toString() {
        StringBuffer strbuf = new StringBuffer();

        strbuf.append(left).append(" :- ").append(right);
        return strbuf.toString();
    }

    /**
     * The argument is returned untouched, so a caller that threads a result through accept sees no
     * change from a goal.
     */
    public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {

        // Intentionally unsupported.
        return argument;
    }
}
