package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdDate;
import com.quarilix.template.repository.NdRomException;

/**
 * SRL date constant.
 * 
 */
public interface NdPromSrlConstDate extends NdPromSrlExpression
{

  /**
   * Returns the string representation of the date.
   */
  public abstract String getValue ( );

  /**
   * Returns the SRL date constant.
   * 
   * @throws NdRomException
   *           Constant string cannot be parsed.
   */
  public abstract NdDate getDate ( ) throws NdRomException;
}
