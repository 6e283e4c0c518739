package com.quarilix.template.repository.objects.rules;

import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.template.repository.NdRomException;

/**
 * SRL money constant.
 * 
 */
public interface NdPromSrlConstMoney extends NdPromSrlExpression
{

  /** Currency code for a generic currency. */
  static final int GENERIC = 1;

  /** Currency code for US Dollars. */
  static final int USD = 2;

  /** Currency code for Great Britain Pounds. */
  static final int GBP = 3;

  /** Currency code for Japan Yen. */
  static final int JPY = 4;

  /** Currency code for Euro. */
  static final int EUR = 5;

  /**
   * Returns the amount value of the money constant.
   */
  public abstract double getAmount ( );

  /**
   * Returns the currency code of a currency. The code is one of GENERIC, USD,
   * GBP, JPY or EUR.
   */
  public abstract int getCurrency ( );

  /**
   * Returns the SRL money constant.
   */
  public abstract NdMoneyAmount getMoneyAmount () throws NdRomException;
}
