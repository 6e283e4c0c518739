/*
 * Derives allowed display values and Java values from the allowed instantiation strings a subclass
 * supplies. Each string is converted with the inherited conversion methods, and conversion
 * failures are collected. It also checks a single string against that list. Each public method
 * calls getAllowedInstantiationValues afresh, and converted values keep the source order with
 * failing entries dropped.
 */
package com.quarilix.template.engine;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Partial implementation of the NdConstrainedListProvider interface which makes
 * use of the value conversion methods in the NdDefaultTemplateValueProvider
 * class.
 */
public abstract class NdDefaultConstrainedListProvider extends
        NdDefaultTemplateValueProvider implements NdConstrainedListProvider {

    public Object[] getAllowedDisplayValues(NdProviderContext context)
            throws NdTemplateException {
        Object[] displayValues = null;

        String[] allowedValues = getAllowedInstantiationValues(context);
        if (allowedValues != null) {
            Class displayValueClass = getDisplayValueClass(context);

            Vector validDisplayValues = new Vector(allowedValues.length);
            Vector invalidValueExceptions = new Vector(allowedValues.length);

            for (int i = 0; i < allowedValues.length; i++) {
                try {
                    validDisplayValues.addElement(convertToDisplayValue(
                            context, allowedValues[i]));
                } catch (NdTemplateException ex) {
                    invalidValueExceptions.addElement(ex);
                }
            }

            // The array's component type is the display value class, so callers can cast it. It
            // holds only the values that converted: three allowed strings with one failure give a
            // two-element array.
            displayValues = (Object[]) Array.newInstance(displayValueClass,
                    validDisplayValues.size());
            validDisplayValues.copyInto(displayValues);

            // Failures are reported only after the partial result is built, and the exception
            // carries that array together with every conversion error.
            if (invalidValueExceptions.size() != 0)
                throw new NdInvalidAllowedValuesException(displayValues,
                        invalidValueExceptions, context.getValuedTemplate());
        }

        return displayValues;
    }

    public Object[] getAllowedJavaValues(NdProviderContext context)
            throws NdTemplateException {
        Object[] javaValues = null;

        String[] allowedValues = getAllowedInstantiationValues(context);
        if (allowedValues != null) {
            Class valueClass = getValueClass(context);

            Vector validJavaValues = new Vector(allowedValues.length);
            Vector invalidValueExceptions = new Vector(allowedValues.length);

            for (int i = 0; i < allowedValues.length; i++) {
                try {
                    validJavaValues.addElement(convertToJavaObject(context,
                            allowedValues[i]));
                } catch (NdTemplateException ex) {
                    invalidValueExceptions.addElement(ex);
                }
            }

            javaValues = (Object[]) Array.newInstance(valueClass,
                    validJavaValues.size());
            validJavaValues.copyInto(javaValues);

            if (invalidValueExceptions.size() != 0)
                throw new NdInvalidAllowedValuesException(javaValues,
                        invalidValueExceptions, context.getValuedTemplate());
        }

        return javaValues;
    }

    public boolean validateInstantiationValue(NdProviderContext context,
            String instantiationValue) throws NdTemplateException {
        String[] allowedValues = getAllowedInstantiationValues(context);

        // A null or empty allowed list accepts only a null or empty value and rejects anything
        // else. Otherwise null is rejected, and any other value, empty included, must exactly
        // equal an entry.
        if ((allowedValues == null || allowedValues.length == 0)
                && (instantiationValue == null || instantiationValue.length() == 0))
            return true;

        if (instantiationValue == null)
            return false;

        for (int i = 0; allowedValues != null && i < allowedValues.length; i++)
            if (instantiationValue.equals(allowedValues[i]))
                return true;

        return false;
    }

    public abstract String[] getAllowedInstantiationValues(NdProviderContext context)
            throws NdTemplateException;

}
