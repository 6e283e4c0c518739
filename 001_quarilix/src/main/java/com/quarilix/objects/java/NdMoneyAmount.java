/*
 * Holds a currency and an exact BigDecimal value, and does arithmetic between amounts and with
 * plain numbers. Sums, differences, ratios and comparisons first go through commonCurrency, which
 * either picks the result currency or throws IllegalArgumentException. Scaling by a number keeps
 * this amount's currency. Results are built by the currency's amount method, except invert, which
 * negates the value directly.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdComparable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * An amount of money in one currency, kept to the currency's decimal precision. Amounts of two
 * currencies cannot be added, subtracted, divided or compared, except that the generic currency
 * takes the other's currency.
 */
public class NdMoneyAmount implements NdComparable, Serializable
{
    private final NdCurrency currency;
    private final BigDecimal value;

    NdMoneyAmount(NdCurrency currency, BigDecimal value)
    {
        this.currency = currency;
        this.value = value;
    }

    public NdCurrency getCurrency()
    {
        return currency;
    }

    /**
     * Converting to double can lose digits of large or long values; getDecimalValue gives the
     * exact value inside the package.
     */
    public double getValue()
    {
        return value.doubleValue();
    }

    BigDecimal getDecimalValue()
    {
        return value;
    }

    /**
     * The number of digits after the decimal point, that of the currency.
     */
    public int getDecimalPrecision()
    {
        return currency.getDecimalPrecision();
    }

    public NdMoneyAmount add(NdMoneyAmount other)
    {
        return commonCurrency(other).amount(value.add(other.value));
    }

    public NdMoneyAmount subtract(NdMoneyAmount other)
    {
        return commonCurrency(other).amount(value.subtract(other.value));
    }

    public NdMoneyAmount multiply(long factor)
    {
        return currency.amount(value.multiply(BigDecimal.valueOf(factor)));
    }

    public NdMoneyAmount multiply(double factor)
    {
        // BigDecimal.valueOf(double) goes through the double's shortest decimal text, so a factor
        // of 0.1 multiplies by exactly 0.1.
        return currency.amount(value.multiply(BigDecimal.valueOf(factor)));
    }

    public NdMoneyAmount divide(long divisor)
    {
        return divide(BigDecimal.valueOf(divisor));
    }

    public NdMoneyAmount divide(double divisor)
    {
        return divide(BigDecimal.valueOf(divisor));
    }

    private NdMoneyAmount divide(BigDecimal divisor)
    {
        if (divisor.signum() == 0)
        {
            throw new ArithmeticException(NdStrings.get("DivisionByZero"));
        }
        // DECIMAL64 keeps 16 significant digits with half-even rounding, so a non-terminating
        // quotient such as 10 / 3 is rounded instead of throwing.
        return currency.amount(value.divide(divisor, MathContext.DECIMAL64));
    }

    /**
     * The ratio of this amount to another of the same currency.
     */
    public double divide(NdMoneyAmount other)
    {
        // This call is made only for its check, so mismatched currencies throw before the ratio is
        // computed in double.
        commonCurrency(other);
        if (other.value.signum() == 0)
        {
            throw new ArithmeticException(NdStrings.get("DivisionByZero"));
        }
        return value.doubleValue() / other.value.doubleValue();
    }

    public NdMoneyAmount invert()
    {
        return new NdMoneyAmount(currency, value.negate());
    }

    private NdCurrency commonCurrency(NdMoneyAmount other)
    {
        // Example: USD with USD or with the generic currency gives USD, generic with EUR gives
        // EUR, and USD with EUR throws.
        if (currency.equals(other.currency) || other.currency.isGeneric())
        {
            return currency;
        }
        if (currency.isGeneric())
        {
            return other.currency;
        }
        throw new IllegalArgumentException(NdStrings.format("CurrencyMismatch", currency.getName(), other.currency.getName()));
    }

    public int compareTo(NdComparable other)
    {
        NdMoneyAmount amount = (NdMoneyAmount) other;
        commonCurrency(amount);
        return value.compareTo(amount.value);
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof NdMoneyAmount))
        {
            return false;
        }
        NdMoneyAmount amount = (NdMoneyAmount) other;
        // compareTo makes 1.5 and 1.50 equal, while the currencies must match exactly, with the
        // generic currency included.
        return currency.equals(amount.currency) && value.compareTo(amount.value) == 0;
    }

    public int hashCode()
    {
        // Trailing zeros are stripped so that amounts equal by compareTo, such as 1.5 and 1.50,
        // get the same hash.
        return currency.hashCode() ^ value.stripTrailingZeros().hashCode();
    }

    /**
     * The amount as its number, with its precision's digits and a point, and its currency's code,
     * for example <code>1234.50 USD</code>: the form every currency manager reads back.
     */
    public String toString()
    {
        // toPlainString never uses exponent notation such as 1E+3.
        return value.toPlainString() + " " + currency.getName();
    }

    /**
     * The amount in the locale and format mode of the currency manager.
     */
    public String toString(NdCurrencyManager manager)
    {
        return manager.format(this);
    }
}
