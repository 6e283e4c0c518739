package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.repository.NdRomException;

/**
 * SRL timestamp constant.
 * 
 */
public interface NdPromSrlConstTimeStamp extends NdPromSrlExpression
{

  /**
   * Returns the string representation of the time stamp.
   */
  public abstract String getValue ( );

  /**
   * Returns the SRL time stamp constant.
   * 
   * @throws NdRomException
   *           Constant string cannot be parsed.
   */
  public abstract NdTimestamp getTimestamp ( ) throws NdRomException;
}
