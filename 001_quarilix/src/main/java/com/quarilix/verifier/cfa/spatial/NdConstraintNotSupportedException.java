/*
 * Formula exception for a constraint the spatial code does not support, carrying the top-level
 * predicate, the offending constraint and a fixed message.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

public class NdConstraintNotSupportedException extends NdFormulaException {

   public NdConstraintNotSupportedException(NdTopLevelPredicate predicate, NdFormula constraint) {
      super(predicate, constraint, "Constraint is not supported");
   }

}//- NdConstraintNotSupportedException
