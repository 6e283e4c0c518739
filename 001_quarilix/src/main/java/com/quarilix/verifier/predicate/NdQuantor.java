/*
 * Defines a fixed set of five quantifier constants, each holding the word that toString prints.
 * The private constructor keeps these as the only instances.
 */
package com.quarilix.verifier.predicate;

public class NdQuantor
{
  public static final NdQuantor AT_LEAST  = new NdQuantor ( "at least"   );
  public static final NdQuantor AT_MOST   = new NdQuantor ( "at most"    );
  public static final NdQuantor EVERY     = new NdQuantor ( "every"      );
  public static final NdQuantor EXACTLY   = new NdQuantor ( "exactly"    );
  public static final NdQuantor ZERO      = new NdQuantor ( "zero"       );

  public final String symbol;

  private NdQuantor ( String symbol )
  { this.symbol = symbol; }

  public String toString()
  { return symbol; }

}
