/*
 * Provides the two shared truth-value constants, TRUE and FALSE. The private constructor keeps
 * them the only instances, so an identity test is enough to tell them apart.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;

public class LogicalConstant extends ConstantTermClause {
    public static final LogicalConstant TRUE = new LogicalConstant(NdConstantLogical.trueValue);
    public static final LogicalConstant FALSE = new LogicalConstant(NdConstantLogical.falseValue);

    private LogicalConstant(final NdConstantLogical term) {
        super(term);
    }

    public boolean isFalse() {
        return getTerm() == NdConstantLogical.falseValue;
    }

    /**
     * A match needs the very same instance, so TRUE matches only TRUE and any non-logical term
     * fails.
     */
    public boolean matchesShallow(final Term term, GoalStack stack) {
        boolean result = false;
        if (term instanceof LogicalConstant) {
            result = this == term;
        }

        return result;
    }
}
