package com.quarilix.objects.java;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * A currency that money amounts are counted in: an ISO 4217 currency, known by its code, or the
 * generic currency <code>???</code> of amounts that name none. Its decimal precision is the
 * number of digits after the decimal point its amounts keep.
 */
public class NdCurrency implements Serializable
{
    static final String GENERIC_NAME = "???";
    private static final String GENERIC_ALIAS = "generic";
    private static final int GENERIC_PRECISION = 2;

    static final NdCurrency GENERIC = new NdCurrency(GENERIC_NAME, GENERIC_PRECISION);

    private static final Map currencies = new HashMap();

    private final String name;
    private final int decimalPrecision;

    private NdCurrency(String name, int decimalPrecision)
    {
        this.name = name;
        this.decimalPrecision = decimalPrecision;
    }

    /**
     * The currency of the given ISO 4217 code, or the generic currency for <code>???</code> or
     * <code>generic</code>; null for a name that is neither.
     */
    static synchronized NdCurrency forName(String name)
    {
        if (GENERIC_NAME.equals(name) || GENERIC_ALIAS.equals(name))
        {
            return GENERIC;
        }
        NdCurrency currency = (NdCurrency) currencies.get(name);
        if (currency == null)
        {
            try
            {
                Currency javaCurrency = Currency.getInstance(name);
                currency = new NdCurrency(javaCurrency.getCurrencyCode(), Math.max(javaCurrency.getDefaultFractionDigits(), 0));
                currencies.put(name, currency);
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
        return currency;
    }

    /**
     * The ISO 4217 code, or <code>???</code> for the generic currency.
     */
    public String getName()
    {
        return name;
    }

    int getDecimalPrecision()
    {
        return decimalPrecision;
    }

    boolean isGeneric()
    {
        return this == GENERIC;
    }

    /**
     * An amount of this currency, rounded half-even to its decimal precision.
     */
    public NdMoneyAmount amount(double value)
    {
        return amount(BigDecimal.valueOf(value));
    }

    NdMoneyAmount amount(BigDecimal value)
    {
        return new NdMoneyAmount(this, value.setScale(decimalPrecision, RoundingMode.HALF_EVEN));
    }

    public boolean equals(Object other)
    {
        return other instanceof NdCurrency && ((NdCurrency) other).name.equals(name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
