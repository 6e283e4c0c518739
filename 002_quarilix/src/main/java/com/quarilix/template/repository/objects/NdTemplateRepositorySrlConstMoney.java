/*
 * Money constant that combines a double amount with an int currency code.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlConstMoney extends NdTemplateRepositorySrlExpr {

    /**
     * Currency codes 1 to 5 for getCurrency, the last one being the generic currency.
     */
    public static final int CURRENCY_USD     = 1;
    public static final int CURRENCY_GBP     = 2;
    public static final int CURRENCY_JPY     = 3;
    public static final int CURRENCY_EUR     = 4;
    public static final int CURRENCY_GENERIC = 5;

    double getAmount();

    int getCurrency();

    void setAmount(double amount);

    void setCurrency(int currency);

}
