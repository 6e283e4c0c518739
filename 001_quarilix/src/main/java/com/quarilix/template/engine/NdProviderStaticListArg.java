/*
 * A static list arg that holds string values. A second constructor merges several list args into
 * one by joining their values in order.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

public class NdProviderStaticListArg
    extends NdProviderStaticArg
{
    private String[] values;

    /**
     * Keeps the given array as is, without copying it.
     */
    NdProviderStaticListArg(String name, String[] values)
    {
        super(name);

        this.values = values;
    }

    /* package */ NdProviderStaticListArg(String name,
                                          NdProviderStaticListArg[] values)
    {
        super(name);

        // Collapses a set of list arg values into a single list arg.

        int length = 0;
        // Two passes: the first sums the lengths and the second copies each array in order, e.g.
        // [a, b] and [c] give [a, b, c].
        for (int i = 0; i < values.length; i++)
            length += values[i].values.length;

        this.values = new String[length];
        int pos = 0;
        for (int j = 0; j < values.length; j++)
        {
            System.arraycopy(values[j].values, 0, this.values, pos,
                             values[j].values.length);
            pos += values[j].values.length;
        }
    }

    public boolean isSingleValue()
    {
        return false;
    }

    public boolean isMultiValue()
    {
        return false;
    }

    public boolean isListValue()
    {
        return true;
    }

    public String[] getListValue()
    {
        String[] theValues;

        // Returns a copy, and an empty array when no values are set.
        if (values != null)
        {
            theValues = new String[values.length];
            System.arraycopy(values, 0, theValues, 0, values.length);
        }
        else
            theValues = new String[0];

        return theValues;
    }

    /* package */ void setListValue(String[] values)
    {
        // Does not make a copy.

        this.values = values;
    }

    public void setValue(String value)
    {
        // A list arg has no single value, so this always throws.
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticSingleValue", getName()));
    }

    /* package */ NdProviderStaticArg[] getMultiValueArray()
    {
        // Not supported for a list arg.

        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticMultiValue", getName()));
    }

    public int hashCode()
    {
        int hc = 0;

        // Only the first value is hashed, giving 0 for a null or empty array.
        if (values != null && values.length != 0)
            hc = values[0].hashCode();

        return hc;
    }

    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof NdProviderStaticListArg)
        {
            NdProviderStaticListArg castO = (NdProviderStaticListArg)o;

            return NdBaseObject.areEqual(castO.getName(), getName()) &&
                NdBaseObject.areEqual(castO.values, values);
        }
        else
            return false;
    }

    public Object clone()
    {
        NdProviderStaticListArg clone =
            (NdProviderStaticListArg)super.clone();

        if (values != null)
        {
            // The values array is copied so the clone can be changed independently; the strings
            // themselves are shared.
            clone.values = new String[values.length];
            System.arraycopy(values, 0, clone.values, 0, values.length);
        }

        return clone;
    }
}
