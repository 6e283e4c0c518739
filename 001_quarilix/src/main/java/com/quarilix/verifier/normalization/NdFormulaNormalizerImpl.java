/*
 * Normalizes formulas into disjunctive or conjunctive normal form in three fixed steps. First the
 * negation distributor pushes negations inward. Next a counter estimates the result's size and
 * checks it against a limit. Finally the conjunction distributor (for DNF) or the disjunction
 * distributor (for CNF) performs the rewrite. The distributors and counters are created once per
 * instance and reused across calls, and one flag decides whether non-logical formulas are
 * normalized too.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdVerifierLog;

public class NdFormulaNormalizerImpl implements NdFormulaNormalizer {

  public static final String NAME = NdFormulaNormalizerImpl.class.getName();

  private boolean normalizeNonLogicFormulas;
  private NdNegationDistributor negationDistributor;
  private NdConjunctionDistributor conjunctionDistributor;
  private NdDisjunctionDistributor disjunctionDistributor;
  private NdDnfDisjunctCounter dnfDisjunctCounter;
  private NdCnfConjunctCounter cnfConjunctCounter;

  /**
   * The disjunction distributor receives the same conjunction distributor instance that toDNF
   * configures.
   */
  public NdFormulaNormalizerImpl(NdVerificationContext vctx){
    NdBaseObject.advAssertNonNull(vctx);
    this.negationDistributor = new NdNegationDistributor(vctx);
    this.conjunctionDistributor = new NdConjunctionDistributor(vctx);
    this.disjunctionDistributor = new NdDisjunctionDistributor(vctx, conjunctionDistributor);
    this.dnfDisjunctCounter = new NdDnfDisjunctCounter();
    this.cnfConjunctCounter = new NdCnfConjunctCounter();
    // Non-logical formulas are normalized until setNormalizeNonLogicFormulasEnabled(false) is
    // called.
    this.normalizeNonLogicFormulas = true;
  }

  public void setNormalizeNonLogicFormulasEnabled(boolean arg) {
    normalizeNonLogicFormulas = arg;
  }

  public NdFormula toDNF(NdFormula formula, long maxDisjuncts, boolean entityBased, boolean sortby)
    throws NdFormulaException {
    if (NdVerifierLog.isTraceEnabled(NAME)) NdVerifierLog.trace(NAME, "Original formula:" + formula);
    // Negations are distributed first, so the counter and the later rewrite both see the rewritten
    // formula.
    formula = negationDistributor.transform(formula, normalizeNonLogicFormulas);
    if (NdVerifierLog.isTraceEnabled(NAME)) NdVerifierLog.trace(NAME, "Absorbing negations:" + formula);

    // A negative limit skips counting entirely. Example: a limit of 3 with (a or b) and (c or d)
    // counts 4 and throws with allowed 3 and actual 4.
    if (maxDisjuncts >= 0) {
      long tooMany = dnfDisjunctCounter.countDisjuncts(formula);
      if (tooMany > maxDisjuncts) {
        throw new NdNormalizationNotSupportedException(
                NdNormalizationNotSupportedException.TOO_MANY_DISJUNCTS,
                formula, maxDisjuncts, tooMany);
      }
    }

    // These settings stay on the shared conjunction distributor after this call, until the next
    // toDNF overwrites them.
    conjunctionDistributor.setWrapLiterals(entityBased);
    conjunctionDistributor.setSortLogicTerms(sortby);

    formula = conjunctionDistributor.transform(formula, normalizeNonLogicFormulas);
    if (NdVerifierLog.isTraceEnabled(NAME)) NdVerifierLog.trace(NAME, "Final DNF:" + formula);
    return formula;
  }

  public NdFormula toCNF(NdFormula formula, long maxConjuncts) throws NdFormulaException {
    if (NdVerifierLog.isTraceEnabled(NAME)) NdVerifierLog.trace(NAME, "Original formula:" + formula);
    NdFormula ret = negationDistributor.transform(formula, normalizeNonLogicFormulas);
    if (NdVerifierLog.isTraceEnabled(NAME)) NdVerifierLog.trace(NAME, "Absorbing negations:" + ret);

    // Same limit rule as toDNF, applied with the conjunct counter to the negation-distributed
    // formula.
    if (maxConjuncts>=0) {
      long tooMany = cnfConjunctCounter.countConjuncts(ret);
      if (tooMany>maxConjuncts)
        throw new NdNormalizationNotSupportedException(
                NdNormalizationNotSupportedException.TOO_MANY_CONJUNCTS,
                ret,
                maxConjuncts,
                tooMany);
    }

    ret = disjunctionDistributor.transform(ret, normalizeNonLogicFormulas);
    if (NdVerifierLog.isTraceEnabled(NAME)) NdVerifierLog.trace(NAME, "Final CNF:" + ret);
    return ret;
  }
}
