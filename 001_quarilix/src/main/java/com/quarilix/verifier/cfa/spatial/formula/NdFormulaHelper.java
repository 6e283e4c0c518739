/*
 * Static helpers that read typed values out of constant terms, throwing NdFormulaException when
 * the term's model type does not match the requested kind. Integer terms are recognised by class,
 * and the other kinds by comparing the term's type with shared type singletons, so each getter
 * accepts only the kinds it checks.
 */
package com.quarilix.verifier.cfa.spatial.formula;

import com.quarilix.verifier.cfa.spatial.NdConstraintNotSupportedException;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdIntegerTerm;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelType;

//=====================================================================
//        Utility functions for formula analysis
//=====================================================================
public class NdFormulaHelper {
    /**
     * Get long valued constant from the term.
     */
    public static long getLongConstant( NdConstantTerm term )
            throws NdFormulaException {
        NdModelType type = term.getType();
        Object value = term.getObjectValue();

        long result;
        // The integer class test runs before the real-type comparison, so an integer term never
        // reaches the Double cast.
        if ( term instanceof NdIntegerTerm ) {
            result = ((NdIntegerTerm) term).getValue();
        } else if ( type == NdConstantReal.realType ) {
            // Double.longValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; money is
            // rejected here, unlike in getDoubleConstant.
            result = ((Double) value).longValue();
        } else {
            throw new NdFormulaException(
                term, "Integer - compatible type expected, got "
                    + type.getTypeName());
        }
        return result;
    }

    /**
     * Get double valued constant from the term.
     */
    public static double getDoubleConstant( NdConstantTerm term )
            throws NdFormulaException {
        NdModelType type = term.getType();

        double result;
        // Accepts integer, real and money terms; an integer such as 7 widens to 7.0.
        if ( term instanceof NdIntegerTerm ) {
            result = ((NdIntegerTerm) term).getValue();
        } else if ( type == NdConstantReal.realType ) {
            result = ((NdConstantReal) term).getValue();
        } else if ( type == NdConstantMoney.moneyType ) {
            result = ((NdConstantMoney) term).getValue();
        } else {
            throw new NdFormulaException(
                term, "Double - compatible type expected, got "
                    + type.getTypeName());
        }
        return result;
    }

    /**
     * Get boolean valued constant from the term.
     */
    public static boolean getBooleanConstant( NdConstantTerm term )
        throws NdFormulaException {
        NdModelType type = term.getType();

        if ( type == NdConstantLogical.logicalType ) {
            // Identity test against the shared true constant, so any other logical-typed term
            // yields false.
            return (NdConstantLogical) term == NdConstantLogical.trueValue
                ? true : false;
        } else {
            throw new NdFormulaException(
                term, "Logical type expected, got " + type.getTypeName());
        }
    }

    /**
     * Get String valued constant from the term.
     */
    public static String getStringConstant( NdConstantTerm term )
        throws NdFormulaException {
        if ( term.getType() != NdConstantString.stringType ) {
            // Non-string terms raise the not-supported subtype of NdFormulaException with a null
            // predicate, so callers that catch that subtype first can tell it apart from other
            // formula errors.
            throw new NdConstraintNotSupportedException( null, term );
        } else {
            return (String)((NdConstantString) term).getObjectValue();
        }
    }

    /**
     * Get enumerated item constant from the term.
     */
    public static NdModelEnumeratedItemType getEnumeratedItem( NdConstantTerm term )
        throws NdFormulaException {
        NdModelType type = term.getType();
        // Only the type is checked; the term itself is then cast to the enumerated-item constant
        // class.
        if ( type.isEnumerated()) {
            return (NdModelEnumeratedItemType)((NdConstantEnumeratedItem) term).getObjectValue();
        } else {
            throw new NdFormulaException(
                term, "Enumerated type expected, got " + type.getTypeName());
        }
    }

    /**
     * Tells whether the term is the null constant.
     */
    public static boolean isNullConstant( NdConstantTerm term )
        throws NdFormulaException {
        // Identity comparison with the shared null constant; it never throws, despite its
        // declaration.
        return term == NdConstantNull.nullConstant;
    }
}
