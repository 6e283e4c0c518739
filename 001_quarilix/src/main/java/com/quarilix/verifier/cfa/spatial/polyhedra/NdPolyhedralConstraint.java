package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdNamedTerm;

/**
 * <code>NdPolyhedralConstraint</code> is the shape representation of a single
 * linear constraint over the variables of a basis, given by its coefficients
 * (the last one being the free term) and an operator.
 */
public class NdPolyhedralConstraint implements NdShape {
    /**
     * The coefficients array is one longer than the number of variables in a term
     * polynomial because the array also counts the constant coefficient.
     */
    private double[] coefficients;
    /**
     * The operator is one of the predefined values of the NdOperator class.
     */
    private NdOperator operator;
    /**
     * The term variables that each coefficient is multiplied with.
     */
    private NdNamedTerm[] variables;
    /**
     * The Basis of the vector/term.
     */

    private final NdBasis basis;



    /**
     * Create an instance of <code>NdPolyhedralConstraint</code> of the given coefficients.
     *
     * @param basis the basis of the variables
     * @param coeffs the coefficients of the term polynomial
     * @param anOperator an operator
     */
    public NdPolyhedralConstraint(NdBasis basis, double[] coeffs, NdOperator anOperator) {
        // Must be set before normalize, which reads variables from the basis.
        this.basis = basis;
        // set invariants
        operator = anOperator;
        NdBaseObject.advAssertNonNull(coeffs);
        // At least one variable coefficient plus the free term.
        NdBaseObject.advAssert(coeffs.length >= 2);
        // Replaced by the reduced array that normalize builds.
        this.coefficients = coeffs;

        normalize(coefficients);
    }

    /**
     * Get the operator of this <code>NdPolyhedralConstraint</code>.
     *
     * @return the operator.
     */
    public NdOperator getOperator() {
        return operator;
    }
    public double[] getCoefficients() {
        return coefficients;
    }

    public NdNamedTerm[] getVariables() {
        return variables;
    }

    /**
     * Negate an operator.
     *
     * @param operator the input operator
     * @return the negated operator
     */
    private NdOperator negateOperator(final NdOperator operator) {
        NdOperator not = operator;

        // Flipping the signs reverses an inequality: GREATER becomes LESS, GREATER_EQUAL becomes
        // LESS_EQUAL and back; EQUAL and NOT_EQUAL stay as they are.
        if (operator == NdOperator.GREATER) {
            return NdOperator.LESS;
        } else if (operator == NdOperator.GREATER_EQUAL) {
            return NdOperator.LESS_EQUAL;
        } else if (operator == NdOperator.LESS) {
            return NdOperator.GREATER;
        } else if (operator == NdOperator.LESS_EQUAL) {
            return NdOperator.GREATER_EQUAL;
        } else {
            return not;
        }

       }

    /**
     * Normalize a vector:
     */
    private void normalize(final double[] vector) {
       /* (1) remove the zero elements from the coefficient matrix and set the variables
     accordingly.
      normalized coefficients and variable arrays are of (b+1) length
      where b is the number of non-zero coefficients in the initial vector. */
         int count = 0;
         // Counts the non-zero variable coefficients; the last entry, the free term, is excluded.
         for (int i = 0; i < (vector.length -1); i++) {
            if (vector[i] != 0.0) {
                count++;
            }
        }
         // A constraint with all variable coefficients zero is rejected.
         NdAssert.assertTrue(count >= 1);

        variables = new NdNamedTerm[count + 1];
        coefficients = new double[count + 1];

         int k = 0;
         for (int i = 0; i < (vector.length -1); i++) {
            if (vector[i] != 0.0) {
               // Keeps the basis variable at the original index. Example: {0, 3, -2, 5} gives
               // count 2, variables {v1, v2, null}, coefficients {3, -2, 5}.
               variables[k] = basis.getVariable(i);
               coefficients[k] = vector[i];
               k++;
            }
        }
        // copy free term
        coefficients[count] = vector[vector.length - 1];
        // The null marks the free-term slot.
        variables[count] = null;
     //(2) make the leading coefficient positive.
     if (coefficients[0] < 0.0) {
        // flip equation
      for(int j = 0; j < count; j++) {
         // Only the variable coefficients are flipped and the free term is kept. Example: {-3, 2,
         // 5} becomes {3, -2, 5} with the operator negated.
         coefficients[j] = -coefficients[j];
      }
         // negate operator.
      operator = negateOperator(operator);
     } else {
         // With a positive leading coefficient, only the free term changes sign: {3, -2, 5}
         // becomes {3, -2, -5}.
         coefficients[count] = -coefficients[count];
     }

     // With two or more variables and a zero free term, the free term is dropped and the last
     // variable coefficient negated: {3, -2, 0} becomes {3, 2}. The variables array keeps its
     // count + 1 length.
     if (count > 1) {
        if (coefficients[count] == 0.0) {
            double[] coeffs = new double[count];
            for (int u = 0; u < count; u++) {
                coeffs[u] = coefficients[u];
            }
          // negate the last coefficient
            coeffs[count-1] = -coeffs[count-1];
            this.coefficients = coeffs;
         }
         }
   }
    /**
     * Accept the visit of a shape visitor.
     *
     * @param visitor the visitor
     * @param argument the argument; context information
     * @return the return object of the visit
     * @throws NdShapeException in case an erroneous visit occurs.
     */
    public Object accept(NdShapeVisitor visitor, Object argument) throws NdShapeException {
        return visitor.visit(this, argument);
    }

    public NdBasis getBasis() {
        return basis;
    }

    public NdShape[] getElements() {
        return NO_ELEMENTS;
    }
}

/*end of NdPolyhedralConstraint.java ------------------------------------------*/
