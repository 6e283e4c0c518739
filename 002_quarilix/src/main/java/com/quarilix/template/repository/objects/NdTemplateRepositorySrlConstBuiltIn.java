/*
 * Built-in constant expression whose value is one of seven int codes.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlConstBuiltIn extends NdTemplateRepositorySrlExpr {

    /**
     * Codes 1 to 7 for getValue, grouped as true/false, null, known/unknown and
     * available/unavailable; zero is not among them.
     */
    public static final int VALUE_TRUE        = 1;
    public static final int VALUE_FALSE       = 2;
    public static final int VALUE_NULL        = 3;
    public static final int VALUE_KNOWN       = 4;
    public static final int VALUE_UNKNOWN     = 5;
    public static final int VALUE_AVAILABLE   = 6;
    public static final int VALUE_UNAVAILABLE = 7;

    int getValue();

    void setValue(int value);

}
