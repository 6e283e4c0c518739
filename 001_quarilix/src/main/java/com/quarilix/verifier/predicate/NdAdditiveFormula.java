/*
 * Base for binary additive formulas that orders them by their operands. The first constructor
 * derives the result type from the operands through NdBinaryFormula; the second takes the type as
 * given.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

/**
 * An additive binary formula.
 */
public abstract class NdAdditiveFormula extends NdBinaryFormula {

  public NdAdditiveFormula(NdVerificationContext ctx,
                           final NdOperator op,
                           final NdFormula l,
                           final NdFormula r)
      throws NdFormulaException {
    super(ctx, op, l, r);
  }

  public NdAdditiveFormula(NdVerificationContext ctx,
                           final NdModelType ntype,
                           final NdOperator op,
                           final NdFormula l,
                           final NdFormula r) {
    super(ctx, ntype, op, l, r);
  }

  /**
   * Compares the left operands, then the right; the operator is not compared, so (a + b) and (a -
   * b) give 0, and any non-additive object gives -1.
   */
  public int compareTo(Object o) {
    int result;
    if (o instanceof NdAdditiveFormula) {
      NdAdditiveFormula anf = (NdAdditiveFormula) o;
      result = left.compareTo(anf.left);
      if (result == 0) {
        result = right.compareTo(anf.right);
      }
    } else {
      result = -1;
    }
    return result;
  }

}
