/*
 * Checks normalization steps on small formulas over three logical terms, using a verification
 * context that gives only the built-in types. The steps covered are counting DNF disjuncts,
 * pushing negation through exists, pattern and quantified formulas, and rewriting a time
 * comparison. The two repeatability tests run one distributor twice on the same input and compare
 * the text. They would catch a transform that alters its input or keeps state between calls.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.cfa.spatial.NdSpatialEngineImplTest;
import com.quarilix.verifier.predicate.*;
import com.quarilix.verifier.prom.NdVerificationContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The steps of normalization, with a verification context that gives only the built-in types.
 */
public class NdFormulaNormalizerImplTest {

    /**
     * Shared by every test; a, b and d are logical terms, so any of them can stand alone as a
     * formula.
     */
    private final NdVerificationContext c = NdSpatialEngineImplTest.builtInTypes();
    private final NdNamedTerm a = new NdNamedTerm(NdConstantLogical.logicalType, "a");
    private final NdNamedTerm b = new NdNamedTerm(NdConstantLogical.logicalType, "b");
    private final NdNamedTerm d = new NdNamedTerm(NdConstantLogical.logicalType, "d");

    @Test
    public void aConjunctionOfTermsIsOneDisjunct() throws Exception {
        // A pure conjunction has no disjunction to split on, so the count must be exactly 1.
        assertEquals(1, new NdDnfDisjunctCounter().countDisjuncts(new NdConjunctiveNaryFormula(c, new NdFormula[] {a, b, d})));
    }

    @Test
    public void aNegatedExistsComesOutTheSameEachTime() throws Exception {
        NdFormula notExists = new NdTopLevelPredicate(new NdLogicalNotFormula(c,
            new NdLogicalExistsFormula(c, new NdNamedTerm(NdConstantInteger.integerType, "x"), b, false)));
        NdNegationDistributor distributor = new NdNegationDistributor(c);
        String first = distributor.transform(notExists, true).toString();
        // The second transform of the same input must print the same as the first, so neither the
        // input nor the distributor may be left changed by the first call.
        assertEquals(first, distributor.transform(notExists, true).toString());
    }

    @Test
    public void aNegatedPatternComesOutTheSameEachTime() throws Exception {
        NdFormula notPattern = new NdTopLevelPredicate(new NdLogicalNotFormula(c,
            new NdStructPatternNaryFormula(c, a, null, new NdFormula[] {b}, true)));
        NdNegationDistributor distributor = new NdNegationDistributor(c);
        String first = distributor.transform(notPattern, true).toString();
        assertEquals(first, distributor.transform(notPattern, true).toString());
    }

    @Test
    public void aComparisonOfTwoTimesBecomesTheirDifference() throws Exception {
        NdFormula earlier = new NdRelationalPredicate(c, NdOperator.LESS, new NdNamedTerm(NdConstantTime.timeType, "s"),
            new NdNamedTerm(NdConstantTime.timeType, "e"));
        // Worked case: s < e comes out as e + (-s) > 0 seconds. The operands swap sides, and the
        // comparison is against a zero duration rather than between two times.
        assertEquals("{((e + - s) > 0 seconds)}", new NdNegationDistributor(c).transform(new NdTopLevelPredicate(earlier), true).toString());
    }

    @Test
    public void aNegatedQuantifiedFormulaKeepsItsParentheses() throws Exception {
        NdFormula notEvery = new NdTopLevelPredicate(new NdLogicalNotFormula(c, new NdQuantifiedFormula(
            new NdSecondOrderQuantor(NdQuantor.EVERY, new NdNamedTerm(NdConstantInteger.integerType, "x")), b)));
        // The negation stays outside and the quantified formula keeps its parentheses in the
        // printed text.
        assertEquals("{not (every x satisfies b)}", new NdNegationDistributor(c).transform(notEvery, true).toString());
    }
}
