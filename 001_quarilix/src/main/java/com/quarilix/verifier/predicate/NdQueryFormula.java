package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.query.interpreter.QueryContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A QUERY formula of void type whose first child is the rule and whose further children are the
 * remaining parts.
 */
public class NdQueryFormula extends NdNaryFormula {

    private final QueryContext interpreter;

    /**
     * State of preconditions to be validated when calling this constructor.
     *
     * - Oetrs must not be empty - at least one elements - The first element must be an
     * NdRuleFormula
     */
    public NdQueryFormula(QueryContext interpreter, NdFormula[] oetrs) {
        super(interpreter.getVerificationContext(), interpreter.getVerificationContext().getVoidType(),
                NdOperator.QUERY, oetrs);

        // This check runs only after the super constructor, since Java requires that call first.
        NdAssert.assertTrue(oetrs.length > 0 && oetrs[0] instanceof NdRuleFormula);
        this.interpreter = interpreter;
    }

    /**
     * Depth-first walk that adds every struct pattern to the given set and returns that same set.
     * Equal patterns collapse into one entry.
     */
    private Set collectStructPatterns(NdFormula formula, Set aggregated) {
        if (formula instanceof NdStructPatternNaryFormula) {
            aggregated.add(formula);
        }
        NdFormula[] kids = formula.getChildren();

        if (kids != null) {
            for (int i = 0; i < kids.length; i++) {
                // Only children that have children are visited, because a leaf such as NdNamedTerm
                // throws from getChildren.
                if (kids[i].hasChildren()) {
                    collectStructPatterns(kids[i], aggregated);
                }
            }
        }
        return aggregated;
    }

    public QueryContext getInterpreter() {
        return interpreter;
    }

    /**
     * Returns the rule of this query - the head and body.
     *
     * @return the rule of this query
     */
    public NdRuleFormula getRule() {
        return (NdRuleFormula)getChildren()[0];
    }

    public Set getStructPatterns() {
        return collectStructPatterns(this, new HashSet());
    }

    public Set getPredicateNames() {
        Set pnames = new HashSet();
        Set structPatterns = getStructPatterns();

        for (Iterator p = structPatterns.iterator(); p.hasNext();) {
            NdStructPatternNaryFormula sp = (NdStructPatternNaryFormula)p.next();
            NdFormula[] kids = sp.getChildren();

            for (int i = 0; i < kids.length; i++) {
                // Only direct predicate children of each struct pattern count, and names are
                // deduplicated.
                if (kids[i] instanceof NdPredicateFormula) {
                    pnames.add(((NdPredicateFormula)kids[i]).getPredicateName());
                }
            }
        }
        return pnames;
    }

    /**
     * Returns the variables of the head of the rule of this query.
     *
     * @return the head variables, or an empty array if the query has no children
     */
    public NdScopedTerm[] getVariables() {
        NdScopedTerm[] coxs;

        if (getChildren().length > 0) {
            // Returns the consequents of the head of the rule held as child 0.
            coxs = getRule().getHead().getConsequents();
        } else {
            coxs = new NdScopedTerm[0];
        }
        return coxs;
    }

    public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
        return visitor.visit(this, argument);
    }

    public NdFormula withChildren(NdFormula[] suppliedOperands) {
        NdAssert.assertTrue(suppliedOperands != null && suppliedOperands.length > 0);
        // The new query shares this query's interpreter. The first supplied operand must again be
        // an NdRuleFormula, or the constructor assertion fails.
        return new NdQueryFormula(interpreter, suppliedOperands);
    }

    public NdFormula withChildrenChecked(NdFormula[] suppliedOperands) throws NdFormulaException {

        // Throws NdFormulaException as expected
        return withChildren(suppliedOperands);
    }

    // --Implementation of Comparable

    public int compareTo(Object o) {
        // All queries compare equal.
        return 0;
    }

    // --Implementation of Object

    public String toString() {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < formulas.length; i++) {
            // Each child goes on its own line, including a trailing newline after the last.
            buf.append(formulas[i]).append("\n");
        }
        return buf.toString();
    }

}
