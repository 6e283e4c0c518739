package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdTime;
import com.quarilix.template.repository.NdRomException;

/**
 * SRL time constant.
 * 
 */
public interface NdPromSrlConstTime extends NdPromSrlExpression
{

  /**
   * Returns the string representation of the time.
   */
  public abstract String getValue ( );

  /**
   * Returns the SRL time constant.
   * 
   * @throws NdRomException
   *           Constant string cannot be parsed.
   */
  public abstract NdTime getTime ( ) throws NdRomException;
}
