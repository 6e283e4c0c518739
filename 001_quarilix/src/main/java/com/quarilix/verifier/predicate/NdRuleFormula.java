/*
 * Rule clause that pairs a head, which is cast to a consequent formula, with a body. It prints
 * itself with one of two arrows depending on whether the head has children. Rebuilding through
 * withChildren creates a new rule on the same context, and visitors reach their rule case through
 * accept.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.prom.NdVerificationContext;

public class NdRuleFormula extends NdClauseFormula {

    public NdRuleFormula(NdVerificationContext vc, NdFormula head, NdFormula body) {
        super(vc, head, body);
    }

    public NdConsequentFormula getHead() {
        // The cast throws ClassCastException if the first child is not a consequent formula.
        return (NdConsequentFormula)super.getChildren()[0];
    }

    public NdFormula getBody() {
        return super.getChildren()[1];
    }

    public NdFormula withChildren(NdFormula[] suppliedOperands) {
        // Two operands are asserted because index 0 becomes the head and index 1 the body.
        NdAssert.assertTrue(suppliedOperands != null && suppliedOperands.length == 2);
        NdRuleFormula newRule = new NdRuleFormula(context, suppliedOperands[0], suppliedOperands[1]);

        return newRule;
    }

    public NdFormula withChildrenChecked(NdFormula[] suppliedOperands) throws NdFormulaException {

        // Throws NdFormulaException as expected
        return withChildren(suppliedOperands);
    }

    public boolean hasCompoundHead() {
        return getHead().hasChildren();
    }

    public String toString() {
        StringBuffer strbuf = new StringBuffer();

        // A head with children prints as "head <- body"; otherwise the rule prints as "head :-
        // body".
        if (hasCompoundHead()) {
            strbuf.append(left).append(" <- ").append(right);
        } else {
            strbuf.append(left).append(" :- ").append(right);
        }
        return strbuf.toString();
    }

    public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
        return visitor.visit(this, argument);
    }
}
