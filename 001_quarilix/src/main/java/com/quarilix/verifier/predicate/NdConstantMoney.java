package com.quarilix.verifier.predicate;

import com.quarilix.objects.java.NdCurrency;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.type.NdModelType;

import java.text.ParseException;

/**
 * Money constant holding a numeric value, a currency and, for finite values, an amount. The two
 * infinities are shared instances; finite constants built from equal values may be separate
 * objects.
 */
public class NdConstantMoney extends NdConstantTerm implements NdFormulaErrors {
  /**
   * The single negative infinity instance.
   */
  private static final NdConstantMoney negativeInfinity = new NdConstantMoney(Double.NEGATIVE_INFINITY);

  /**
   * The single positive infinity instance.
   */
  private static final NdConstantMoney positiveInfinity = new NdConstantMoney(Double.POSITIVE_INFINITY);

  /**
   * Label of a constant term.
   */
  public static final String termLabel = "Constant term";

  /**
   * Verification type for the instances of each constant.
   */
  public static final NdModelType moneyType = NdVerificationStaticContextImpl.getInstance().getMoneyType();

  /**
   * The zero money constant in the default mapping currency.
   */
  public static final NdConstantMoney zero = new NdConstantMoney(0.0D);

  /** Numeric value of this constant. */
  private double value;

  /** Currency of this constant. */
  private NdCurrency currency;

  /** Currency amount, if the money amount is not infinite. */
  private NdMoneyAmount amount;

  /** Hash code of this object. */
  private int hash;

  /**
   * Initialize the constant with the value in the default mapping currency; infinite values get no amount.
   *
   * @param value to set
   */
  private NdConstantMoney(double value) {
    // Instances made through this constructor always use the default mapping currency, and that
    // includes zero and both infinities.
    currency = NdVerificationStaticContextImpl.getInstance().getCurrencyManager().getDefaultMappingCurrency();
    this.value = value;
    // Infinities get no amount and keep hash 0. getObjectValue, getAmount and toString treat a null
    // amount as infinite. NaN passes this check and is handed to the currency.
    if ((value != Double.NEGATIVE_INFINITY) && (value != Double.POSITIVE_INFINITY)) {
      amount = currency.amount(value);
      hash = amount.hashCode();
    }
  }

  /**
   * Initialize the money object from the parameters.
   *
   * @param currency to set
   * @param value    to set
   */
  public NdConstantMoney(NdCurrency currency, double value) {
    // The value is read back from the amount, so value and amount agree on whatever form the
    // currency gives the number.
    amount = currency.amount(value);
    this.value = amount.getValue();
    this.currency = currency;
    hash = amount.hashCode();
  }

  /**
   * Initialize the constant from the corresponding money amount.
   *
   * @param amount to set
   */
  public NdConstantMoney(NdMoneyAmount amount) {
    // amount must not be null, because value, currency and hash all come from it.
    NdBaseObject.advAssertNonNull(amount);
    this.amount = amount;
    this.value = amount.getValue();
    currency = amount.getCurrency();
    this.hash = amount.hashCode();
  }

  /**
   * Return the positive-infinity single instance.
   *
   * @return instance
   */
  public static NdConstantMoney getPositiveInfinity() {
    return positiveInfinity;
  }

  /**
   * <p> Return the negative-infinity single instance. </p>
   *
   * @return instance
   */
  public static NdConstantMoney getNegativeInfinity() {
    return negativeInfinity;
  }

  /**
   * Visit this object.
   *
   * @param visitor  to call
   * @param argument to pass in
   *
   * @return object result of the visit
   *
   * @throws NdFormulaException on error
   */
  public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
    return visitor.visit(this, argument);
  }

  /**
   * Return the value of this object, i.e. the money amount.
   *
   * @return money amount; an infinite constant raises an error
   */
  public Object getObjectValue() {
    if (amount == null) {
      throw NdBaseObject.apiError("Attempt to get value of infinite money amount");
    }

    return amount;
  }

  /**
   * Return the numeric value of this object.
   *
   * @return value
   */
  public double getValue() {
    return value;
  }

  /**
   * Return the currency this object is defined in.
   *
   * @return currency of this amount
   */
  public NdCurrency getCurrency() {
    return currency;
  }

  /**
   * Return <code>true</code> if this is positive infinity,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if this is infinity and sign value is positive
   */
  public boolean isMax() {
    return value == Double.POSITIVE_INFINITY;
  }

  /**
   * Return positive infinty single instance.
   *
   * @return positive infinity
   */
  public NdConstantTerm max() {
    return positiveInfinity;
  }

  /**
   * Return <code>true</code> if this is negative infinity,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if this is infinity and sign value is negative
   */
  public boolean isMin() {
    return value == Double.NEGATIVE_INFINITY;
  }

  /**
   * Return negative infinty single instance.
   *
   * @return negative infinity
   */
  public NdConstantTerm min() {
    return negativeInfinity;
  }

  /**
   * Return <code>true</code> if this is zero,
   * and <code>false</code> otherwise.
   *
   * @return <code>true</code> if this is zero
   */
  public boolean isZero() {
    // True for both 0.0 and -0.0.
    return value == 0.0D;
  }

  /**
   * Return zero single instance.
   *
   * @return zero
   */
  public NdConstantTerm zero() {
    return zero;
  }

  /**
   * Return the amount corresponding to a finite value of the money constant.
   *
   * @return amount or <code>null</code> if infinite
   */
  public NdMoneyAmount getAmount() {
    return amount;
  }

  /**
   * Create an instance of this class by parsing the money amount in <code>valueOptionallyQuoted</code> with the currency manager.
   *
   * @param valueOptionallyQuoted string representing the money amound to parse
   *
   * @return <code>NdConstantMoney</code> corresponding to the input string
   *
   * @throws NdFormulaException on parse problems
   */
  public static NdConstantMoney fromString(String valueOptionallyQuoted) throws NdFormulaException {
    try {
      // The result's currency is the one the parsed amount carries. A parse failure is reported
      // with the original text.
      return new NdConstantMoney(NdVerificationStaticContextImpl.getInstance().getCurrencyManager().parse(valueOptionallyQuoted));
    } catch (ParseException pe) {
      throw new NdFormulaException("MoneyIllegalFormat", valueOptionallyQuoted, pe);
    }
  }

  /**
   * Create an instance of this class from a numeric value and the name of its currency.
   *
   * @param value    to convert
   * @param currency of the value
   *
   * @return <code>NdConstantMoney</code> corresponding to the parameters
   *
   * @throws NdFormulaException on parse problems
   */
  public static NdConstantMoney fromValueAndCurrency(double value, String currency) throws NdFormulaException {
    try {
      // The value and currency name are joined with one space and parsed as text, e.g. 12.5 and
      // "EUR" give "12.5 EUR". Double.toString may use exponent form, e.g. 1.0E7 for ten million.
      // A parse failure reports only the currency name.
      return
          new NdConstantMoney(NdVerificationStaticContextImpl.getInstance().getCurrencyManager()
              .parse(new StringBuffer().append(Double.toString(value)).append(' ').append(currency).toString()));

    } catch (ParseException pe) {
      throw new NdFormulaException("MoneyIllegalFormat", currency, pe);
    }

  }

  /**
   * Return the verification type of this instance,i.e. money.
   *
   * @return money type
   */
  public NdModelType getType() {
    return moneyType;
  }

  /**
   * Return <code>true</code> if the supplied object is a money constant with the same numeric value as this one.
   *
   * @param other to compare to
   *
   * @return <code>true</code> if the two have the same numeric value
   */
  public boolean equals(Object other) {
    // Only the numeric value is compared and the currency is not consulted. 0.0 equals -0.0.
    return (other == this) ||
           ((other != null) && (other instanceof NdConstantMoney) && (((NdConstantMoney) other).value == value));

  }

  /**
   * Return the hash code of this object.
   *
   * @return hash cide
   */
  public int hashCode() {
    return hash;
  }


  /**
   * Return the string representation of this constant money amount.
   *
   * @return corresponding string, or <code>0</code> if infinite
   */
  public String toString() {
    return amount == null ? "0" : amount.toString();
  }
}
