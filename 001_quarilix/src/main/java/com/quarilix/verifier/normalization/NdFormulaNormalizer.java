/*
 * Contract for converting a formula into disjunctive or conjunctive normal form under a size
 * limit, with a switch for also normalizing non-logical formulas.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;

public interface NdFormulaNormalizer {
  public void setNormalizeNonLogicFormulasEnabled(boolean arg);
  public NdFormula toDNF(NdFormula formula, long maxDisjuncts, boolean wrapLiterals, boolean sortLogicTerms) throws NdFormulaException;
  public NdFormula toCNF(NdFormula formula, long maxConjuncts) throws NdFormulaException;
}
