package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdTime;

/**
 *  Represents a time with both a seconds-based value and a
 *  raw date string.
 */

public class NdNormalizedConstantTime extends NdConstantInteger
{
  private NdConstantTime normalizedTime;

  /** minumum possible time expressed in seconds. */
  public static final long MIN_SECONDS =
    (NdConstantTime.MIN.getValue() / 1000);

  /** maximum possible time expressed in seconds. */
  public static final long MAX_SECONDS =
    (NdConstantTime.MAX.getValue() / 1000);

  /**
   *  Creates a new time object using a NdTime object as input.
   */
  public NdNormalizedConstantTime ( NdTime time )
  {
    // Adds the zone's raw offset, which ignores daylight saving, before truncating to seconds.
    // Example: 3,600,000 ms with a +3,600,000 offset gives 7,200.
    super ( (time.getJavaDate().getTime() +
             NdCalendar.getSystemTimeZone().getRawOffset()) / 1000 );
    // Scaling back by 1000 drops any sub-second part.
    normalizedTime = NdConstantTime.fromMillis ( getValue() * 1000 );
  }

  /**
   *  Creates a new time object with the given number of seconds. The value
   * is its offset wrt to January 1, 1970 at 0:00 hs GMT.
   */
  public NdNormalizedConstantTime ( long seconds )
  {
    super ( seconds*1000 );
    normalizedTime = NdConstantTime.fromMillis ( getValue() );
  }

  /** @return a string representation of this time. */
  public String toString ( )
  { return normalizedTime.toString(); }

}
