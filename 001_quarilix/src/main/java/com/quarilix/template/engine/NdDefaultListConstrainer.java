package com.quarilix.template.engine;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 *  Helper for NdConstrainedListProviders.
 */
public class NdDefaultListConstrainer {

    /**
     *  Get the display values for the values in this list
     *
     *  @param context	the current context
     *  @param provider NdConstrainedListProvider
     *
     *  @return		an array of allowed values
     */
    public static Object[] getAllowedDisplayValues(NdProviderContext context, NdConstrainedListProvider provider)
        throws NdTemplateException
    {
        Object[]	result = null;

        // A null list means no constraint. The method then returns null, not an empty array.
        String[] instantiationValues = 
        	ProviderInvocations.safeGetAllowedInstantiationValues(provider, context);

        if (instantiationValues!=null) {
            Class clazz = ProviderInvocations.safeGetDisplayValueClass(provider, context);
            Vector tempResult = new Vector(instantiationValues.length);
            Vector tempExceptions = new Vector(instantiationValues.length);
            // Each value is converted on its own. A failure is collected and the loop goes on, so
            // one bad entry does not hide the others.
            for ( int i = 0; i < instantiationValues.length; i++) {
                try {
                    Object value = 
                    	ProviderInvocations.safeConvertToDisplayValue(provider, context, instantiationValues[i] );
                    // Display conversions that yield null are dropped, so the result can be
                    // shorter than the allowed list.
                    if (value!=null) {
                        tempResult.addElement(value);
                    }
                } catch (NdTemplateException ex) {
                    tempExceptions.addElement(ex);
                }
            }
            // The array is typed by the provider's display class, so callers may cast it. For
            // example, three allowed values with one failing give a two-element array.
            result = (Object[])Array.newInstance(clazz, tempResult.size());
            tempResult.copyInto(result);
            if (tempExceptions.size()!=0) {
	            // The partial result travels inside the exception, so callers can still use the
	            // values that did convert.
	            throw new NdInvalidAllowedValuesException(result, tempExceptions,
    	        	context.getValuedTemplate());
            }
        }

        return result;
    }

    /**
     *  Get the java values for the values in this list
     *
     *  @param context	the current context
     *  @param provider NdConstrainedListProvider
     *
     *  @return		an array of allowed values
     */
    public static Object[] getAllowedJavaValues(NdProviderContext context, NdConstrainedListProvider provider) 
        throws NdTemplateException {
        Object[]	result = null;

        String[] instantiationValues = 
        	ProviderInvocations.safeGetAllowedInstantiationValues(provider, context);
        if (instantiationValues!=null) {
            Class	clazz = ProviderInvocations.safeGetValueClass(provider, context);
            Vector tempResult = new Vector(instantiationValues.length);
            Vector tempExceptions = new Vector(instantiationValues.length);
            for ( int i = 0; i < instantiationValues.length; i++) {
                try {
                    Object value =  ProviderInvocations.safeConvertToJavaObject(provider, context, instantiationValues[i] );
                    // Unlike the display variant, null results are kept here.
                    tempResult.addElement(value);
                } catch (NdTemplateException ex) {
                    tempExceptions.addElement(ex);
                }
            }
            // copyInto throws ArrayStoreException if a converted value is not an instance of the
            // provider's value class.
            result = (Object[]) Array.newInstance(clazz, tempResult.size());
            tempResult.copyInto(result);
            if (tempExceptions.size()!=0) {
	            throw new NdInvalidAllowedValuesException(result, tempExceptions,
    	        	context.getValuedTemplate());
            }
        }

        return result;
    }


    /**
     *  Checks to see if a value is in an allowed list.
     *
     *  @param context	the current context
     *  @param provider NdConstrainedListProvider
     *  @param value the value to check
     *
     *  @return		true if valid..
     */
    public static boolean validateInstantiationValue(NdProviderContext context,
                                NdConstrainedListProvider provider, 
                                String value)
        throws NdTemplateException {

        // A null value is never valid, even when validation is turned off.
        if (value==null) {
            return false;
        }

        // With validation off, any non-null string passes without asking the provider.
        if (!context.getValidate()) {
            return true;
        }

        String[] allowedValues =
        	ProviderInvocations.safeGetAllowedInstantiationValues(provider, context);
        // An empty string is accepted only when there is no allowed list. If the list is
        // non-empty, "" must appear in it.
        if ((allowedValues==null || allowedValues.length==0) && value.length()==0) {
            return true;
        }
        // Exact, case-sensitive match against each allowed value.
        for (int j=0; allowedValues!=null && j< allowedValues.length; j++) {
            if (value.equals(allowedValues[j])) {
                return true;
            }
        }
        return false;
    }
}
