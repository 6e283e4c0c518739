package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdDate;

/**
 *  Represents a date with both a day-based value and a
 *  date constant used for its string form.
 */

public class NdNormalizedConstantDate extends NdConstantInteger
{
  /**
   * 86,400,000 ms in one day; all operands are int, and the product fits in int.
   */
  private static final long MILLIS_PER_DAY =
    24 * 60 * 60 * 1000;

  private NdConstantDate normalizedDate;

  /**
   *  Creates a new date object using a NdDate object as input.
   */
  public NdNormalizedConstantDate ( NdDate date )
  {
    // The value is whole days since the epoch plus one. Example: 90,000,000 ms / 86,400,000 = 1, +
    // 1 = 2.
    super        ( date.getJavaDate().getTime() / MILLIS_PER_DAY + 1 );
    // Continuing the example, 2 * 86,400,000 - 1 = 172,799,999 ms, the last millisecond before the
    // next day starts.
    normalizedDate = NdConstantDate.fromTicks ( getValue()*MILLIS_PER_DAY -1 );
  }

  /**
   *  Creates a new date object with the given number of days since January 1, 1970
   */
  public NdNormalizedConstantDate ( long days )
  {
    super        ( days * MILLIS_PER_DAY );
    normalizedDate = NdConstantDate.fromTicks ( getValue() );
  }

  /**
   * @return a string representation of this date.
   */
  public String toString ( )
  { return normalizedDate.toString(); }

}
