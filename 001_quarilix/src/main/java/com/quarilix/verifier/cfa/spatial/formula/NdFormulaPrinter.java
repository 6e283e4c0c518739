/*
 * Single-method contract that renders an NdFormula as a String, with the format left to whichever
 * class implements it.
 */
package com.quarilix.verifier.cfa.spatial.formula;

import com.quarilix.verifier.predicate.NdFormula;

//=====================================================================
//              Interface of formula printer
//=====================================================================
public interface NdFormulaPrinter {
    String print( NdFormula formula );
}
