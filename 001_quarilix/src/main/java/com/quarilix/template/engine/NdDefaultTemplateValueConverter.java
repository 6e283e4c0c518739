package com.quarilix.template.engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 *  Provides default implementations for all operations in NdTemplateValueConverter.
 */
public class NdDefaultTemplateValueConverter implements NdTemplateValueConverter {

	/**
	 * Every conversion looks up this provider's display value class again through
	 * ProviderInvocations on each call.
	 */
	private NdTemplateValueProvider provider;

	/**
	 * Construct an instance of NdDefaultTemplateValueConverter for the specified provider
	 * @param provider
	 */
	public NdDefaultTemplateValueConverter(NdTemplateValueProvider provider) {
		this.provider = provider;
	}
    /**
     * Loads a class by name.
     * @param clazz the class to load.
     * @return the class.
     */
    static Class loadClass(String clazz) {
       // A lookup failure becomes an unchecked Error. For java.lang.String, as used below, the
       // lookup always succeeds.
       try {
          return Class.forName(clazz);
       } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
       }
    }

	/**
	 *  Convert a string value to the display value.
	 *
	 *  @param context		current context
	 *  @param value		the value to convert
	 *
	 *  @return		display value
	 *
	 *  @exception NdTemplateException
	 */
	public Object convertStringToDisplayValue(NdProviderContext context,
			String value) throws NdTemplateException {
        Object result;
        Class	providerClass = ProviderInvocations.safeGetDisplayValueClass(provider, context);
        // If the display class is String, the value is passed through unchanged and no constructor
        // lookup happens.
        if ( stringClass.equals(providerClass) ) {
            result = value;
        } else {
            // Otherwise the display class needs a public one-String constructor. For example,
            // Integer with "42" yields Integer 42.
            result = newValueFromString(getStringConstructor(providerClass), value);
        }

        return result;
	}

	/**
	 *  Convert a display value to a string value.
	 *
	 *  @param context		current context
	 *  @param value		the value to convert
	 *
	 *  @return		string value
	 *
	 *  @exception NdTemplateException
	 */
	public String convertDisplayValueToString(
			NdProviderContext context, Object value)
			throws NdTemplateException {
        String result;
        Class	providerClass = ProviderInvocations.safeGetDisplayValueClass(provider,context);
        if ( stringClass.equals(providerClass) ) {
            try {
                // A non-String value becomes an NdTemplateException. A null value casts fine and
                // null is returned.
                result = (String) value;
            } catch (ClassCastException ex) {
                throw new NdTemplateException(ex, NdStrings.getString("FailedToCastValueToString"));
            }
        } else {
            try {
                // A null value throws NullPointerException here, which is wrapped as
                // NdTemplateException like any other RuntimeException.
                result = value.toString();
            } catch (RuntimeException ex) {
                throw new NdTemplateException(ex, NdStrings.getString("FailedToConvertValueToString"));
            }
        }

        return result;
	}


    /**
     * Static fields initialise in textual order. stringConstructorParams below reads this field,
     * so the two declarations must stay in this order.
     */
    static Class stringClass = loadClass("java.lang.String");
    static final Class[] stringConstructorParams = { stringClass };
    // Retrieve the string constructor for the provider's class...
    private Constructor getStringConstructor(Class providerClass)
        throws NdTemplateException 
    {
        Constructor constructor;
        try {
            // getConstructor finds only public constructors, so a non-public String constructor is
            // reported as not found.
            constructor = providerClass.getConstructor(stringConstructorParams);
        } catch (NoSuchMethodException ex) {
            throw new NdTemplateException(ex, NdStrings.format1("FailedToFindConstructorFromString", 
                                         providerClass.getName() ));
        } catch (SecurityException ex) {
            throw new NdTemplateException(ex, NdStrings.format1("FailedToFindConstructorFromString", 
                                         providerClass.getName() ));
        }

        return constructor;
    }

    // This method constructs a value of the providers class by invoking the
    // String constructor with the given value.
    private Object newValueFromString(			
    		Constructor stringConstructor, String stringValue) 
    		throws NdTemplateException {
        Object value = null;
        try {
            // InvocationTargetException carries exceptions thrown by the constructor itself, such
            // as NumberFormatException for Integer("abc"). All four failures give the same
            // message, naming the class and the input.
            value = stringConstructor.newInstance( new Object[] {stringValue} );
        } catch (InstantiationException ex) {
            throw new NdTemplateException(
            		ex, 
            		NdStrings.format2("FailedToConstructValueFromString", 
                    stringConstructor.getDeclaringClass().getName(), 
                    stringValue));
        } catch (IllegalAccessException ex) {
            throw new NdTemplateException(
            		ex, 
            		NdStrings.format2("FailedToConstructValueFromString", 
                    stringConstructor.getDeclaringClass().getName(), 
                    stringValue));
        } catch (IllegalArgumentException ex) {
            throw new NdTemplateException(
            		ex, 
            		NdStrings.format2("FailedToConstructValueFromString", 
                    stringConstructor.getDeclaringClass().getName(), 
                    stringValue));
        } catch (InvocationTargetException ex) {
            throw new NdTemplateException(
            		ex, 
            		NdStrings.format2("FailedToConstructValueFromString", 
                    stringConstructor.getDeclaringClass().getName(), 
                    stringValue));
        }
        return value;
    }

}
