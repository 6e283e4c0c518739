package com.quarilix.verifier.predicate;

/**
 *
 *  This class is thrown to indicate that the given formula is known but not
 *  supported for processing.
 *
 */

public class NdNotSupportedFormulaException extends NdFormulaException
{
  /** Create a new instance with the given formula as parameter. */
  public NdNotSupportedFormulaException ( NdFormula formula )
  {
    // The message embeds the formula's toString(). String concatenation writes "null" for a null
    // formula.
    super ( formula, "Formula " + formula + " is not supported" );
  }
}
