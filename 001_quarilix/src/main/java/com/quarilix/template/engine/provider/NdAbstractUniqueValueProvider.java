package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUniqueValueProvider;

/**
 * Abstract implementation of a unique value provider.
 * <p>
 * Subclasses must implement collectValues() and may override getPrefix().
 */
public abstract class NdAbstractUniqueValueProvider
        extends NdDefaultTemplateValueProvider
        implements NdUniqueValueProvider {

    public boolean validateInstantiationValue(NdProviderContext context, String value)
            throws NdTemplateException {
        return isUnique(context, value);
    }

    /**
     * Returns true if the value is unique
     */
    protected boolean isUnique(NdProviderContext context, String value)
            throws NdTemplateException {
        // Linear scan over all collected values. A null value never matches, so it counts as
        // unique.
        String values[] = collectValues(context);

        boolean unique = true;
        for(int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                unique = false;
                break;
            }
        }
        return unique;
    }

    protected abstract String[] collectValues(NdProviderContext context)
            throws NdTemplateException;

    public String provideDefaultValue(NdProviderContext context)
            throws NdTemplateException {
        // Returns the first of a single generated value.
        String[] values = provideUniqueDefaultValues(context, 1);
        return values[0];
    }

    public String[] provideUniqueDefaultValues(NdProviderContext context, int count)
            throws NdTemplateException {

        String[] values = collectValues(context);
        String prefix = getPrefix(context);
        return generateUniqueValues(prefix, count, values);

    }

    /**
     * Get the prefix to be used by the unique default value generator.  Default
     * implementation returns null.
     */
    protected String getPrefix(NdProviderContext context) {
        return null;
    }

    /**
     * Example: prefix "Item", values {"Item3", "Item10", "Other7", "Itemx"}, count 2. The greatest
     * numeric postfix is 10, so the result is {"Item11", "Item12"}.
     */
    protected static String[] generateUniqueValues(String prefix, int count, String[] values) {
        // Starting at 0 means negative or absent postfixes still lead to numbering from 1.
        int max = 0;

        // determine greatest postfix (postfix = part after prefix)
        for (int i = 0; i < values.length; i++) {

            String postfix = null;
            if (prefix == null) {
                // With no prefix, only values that are entirely numeric count toward the maximum.
                postfix = values[i];
            } else if (!values[i].startsWith(prefix)) {
                continue; // not in consideration since prefix mismatch
            } else {
                postfix = values[i].substring(prefix.length());
            }

            try {
                // Non-numeric postfixes, including the empty postfix of a value equal to the
                // prefix, are skipped.
                final int n = Integer.valueOf(postfix).intValue();
                if (n > max) {
                    max = n;
                }
            } catch (NumberFormatException ignored) {
                // ignore exception
            }
        }

        // generate unique values...
        String[] uniqueValues = new String[count];
        // A count of 0 gives an empty array. A negative count throws NegativeArraySizeException.
        // If max is Integer.MAX_VALUE, ++max wraps to Integer.MIN_VALUE.
        for (int i = 0; i < count; i++) {
            uniqueValues[i] = (prefix != null ? prefix : "") + (new Integer(++max));
        }

        return uniqueValues;
    }
}
