// Stand-in for the Microsoft VM's COM variant (com.ms.com.Variant). COM interop exists only
// inside the Microsoft VM, so this build has COM support off; the class holds a value so that
// the COM-facing code compiles and can be called.
package com.ms.com;

/**
 * A COM variant holding one value.
 */
public class Variant
{
    private Object value;

    public Variant(int value)
    {
        this.value = Integer.valueOf(value);
    }

    public Variant(String value)
    {
        this.value = value;
    }

    public Variant(Object value)
    {
        this.value = value;
    }

    /**
     * Returns the value held.
     */
    public Object toObject()
    {
        return value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
