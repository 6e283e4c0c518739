package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 *  Provides default implementations for all operations in NdTemplateValueProvider.
 */
public abstract class NdDefaultTemplateValueProvider implements NdTemplateValueProvider {

	/**
	 * Shared empty array passed by reset, so setArgs receives a zero-length array rather than
	 * null.
	 */
	private static final NdProviderStaticArg[] noArgs = {};
	/**
	 *  Convert a string value to the displayed value.
	 *
	 *  @param context		current context
	 *  @param value		the value to convert
	 *
	 *  @return		display value
	 *
	 *  @exception NdTemplateException
	 */
	public Object convertToDisplayValue(NdProviderContext context,
			String value) throws NdTemplateException {
		// Identity conversion, consistent with getDisplayValueClass returning String.
		return value;
	}

	/**
	 *  Convert the displayed value to a string value.
	 *
	 *  @param context		current context
	 *  @param value		the value to convert
	 *
	 *  @return		string value
	 *
	 *  @exception NdTemplateException
	 */
	public String convertFromDisplayValue(
			NdProviderContext context, Object value)
			throws NdTemplateException {
		// A null value throws NullPointerException here, unlike convertFromJavaObject.
		return value.toString();
	}


	/**
	 *  Converts the provided string from the NdValuedTemplate file into
	 * the content value, after checking that it is valid.
	 *
	 * @param context		Current context
	 *
	 * @param value		String within in a valued template file.
	 *
	 * @return		the content value
	 *
	 * @exception NdTemplateException 	thrown if the value is not valid
	 */
	public String convertToContentValue( 
		NdProviderContext context, 
		String value )
		throws NdTemplateException
	{
		// Validation runs before the value is returned. Subclasses change what is accepted by
		// overriding validateInstantiationValue.
		checkInstantiationValue(context, value);
		return value;
	}

	/**
	 *  Checks to see if the contentValue is valid.
	 *  Throws if it is not.
	 *
	 *  @param context		current context
	 *  @param value		the value to check
	 *
	 *  @exception NdTemplateException
	 */
	protected void checkInstantiationValue(NdProviderContext context, String value)
		throws NdTemplateException 
	{
		// The message names both the rejected value and the concrete provider class.
		if (!validateInstantiationValue(context, value)) {
			throw new NdTemplateException(
					NdStrings.format2("InvalidValue", value, this.getClass().getName()));
		}
	}

	/**
	 *  Checks to see if the value is valid.
	 *  Always true by default.
	 *
	 *  @param context		current context
	 *  @param value		the value to check
	 *
	 *  @return		true if valid
	 *
	 *  @exception NdTemplateException
	 */
	public boolean validateInstantiationValue(NdProviderContext context, String value)
		throws NdTemplateException 
	{
        // By default every value is accepted, including null.
        return true;
    }
        
    /**
	 *  Converts the string value to the Java object
	 *
	 *  @param context		current context
	 *  @param value		the value to convert
	 *
	 *  @return		the java object
	 *
	 *  @exception NdTemplateException
	 */
	public Object convertToJavaObject(NdProviderContext context, 
		String value) throws NdTemplateException
	{
		// Identity conversion, consistent with getValueClass returning String.
		return value;
	}

	/**
	 *  Converts the object value to the string value, using the instantiation syntax.
	 *
	 *  @param context		current context
	 *  @param value		the value to convert
	 *
	 *  @return		the string value
	 *
	 *  @exception NdTemplateException
	 */
	public String convertFromJavaObject(
			NdProviderContext context, Object value)
			throws NdTemplateException {
		// String.valueOf turns null into the text "null" instead of throwing.
		return String.valueOf( value );
	}

	/**
	 *  Return the Java Class of the value generate from this provider.
	 *
	 *  @param context		current context
	 *
	 *  @return		The class that is returned by convertToJavaObject
	 *
	 *  @exception NdTemplateException
	 */
	public Class getValueClass(NdProviderContext context)
			throws NdTemplateException {
		// An override of convertToJavaObject must keep this in step. NdDefaultListConstrainer
		// builds arrays of this class, and copyInto throws ArrayStoreException for values of
		// another type.
		return stringClass;
	}

	/**
	 *  Return the Java Class of the display value generate from this provider.
	 *
	 *  @param context		current context
	 *
	 *  @return		The class that is returned by convertToDisplayValue
	 *
	 *  @exception NdTemplateException
	 */
	public Class getDisplayValueClass(NdProviderContext context)
			throws NdTemplateException {
		// An override of convertToDisplayValue must keep this in step, for the same array-typing
		// reason as getValueClass.
		return stringClass;
	}


	/**
	 *  Get type
	 *
	 *  @param context		Context
	 *
	 *  @return 	the value type
	 *
	 *  @exception NdTemplateException
	 */
	public int getValueType(NdProviderContext context) throws NdTemplateException {
		return 0;
	}

	/**
	 *  Set the arguments used to initialize this provider.
	 *
	 *  @param context		current context
	 *  @param arguments		the arguments
	 *
	 *  @exception NdTemplateException
	 *
	 *  @see NdProviderStaticArg
	 */
	public void setArgs(NdProviderContext context,
			 NdProviderStaticArg[] arguments)
			throws NdTemplateException {
	}

	/**
	 *  Reset the provider between re-use
	 *    (sets an empty argument list by default)
	 *
	 *  @param context		current context
	 *
	 *  @exception NdTemplateException
	 */
	public void reset(NdProviderContext context)
			throws NdTemplateException {
		// Reset goes through setArgs, so a subclass clears its argument state in one place.
		setArgs(context, noArgs);
	}

	/**
	 *  Returns a description of the provider.
	 *
	 *  @param context		current context
	 *
	 *  @return		String type
	 *
	 *  @exception NdTemplateException
	 */
	public String getProviderType(NdProviderContext context)
			throws NdTemplateException {
		return "Custom provider";		
	}

	/**
	 *  Method to handle missing, required arguments for a provider.
	 *  This method will throw an exception of type NdMissingArgumentException.
	 *
	 *  @param messageKey	A NdStrings messageKey to use for the exception message.
	 *  @param context		The context for this exception.
	 */
	protected void missingArgument(String messageKey, NdProviderContext context)
        throws NdMissingArgumentException {
        // The concrete class name identifies the provider in the exception.
        String providerType = this.getClass().getName();
        NdInstantiationElement rawInst = context.getCurrentElement();
        // With no current element, tparam stays null and the exception carries no parameter.
        NdTemplateElement e = rawInst!=null ? rawInst.getReferencedElement() : null;
        NdTemplateParameter tparam = null;
        if (e!=null) {
            // When the referenced element is not a parameter, the parent's referenced element is
            // used as the parameter.
            if (e instanceof NdTemplateParameter) {
                tparam = (NdTemplateParameter)e;
            } else {
                tparam = (NdTemplateParameter) rawInst.getParent().getReferencedElement();
            }
        }

		// This method never returns normally.
		throw new NdMissingArgumentException(messageKey, context.getValuedTemplate(), 
			providerType, tparam);

	}



	/**
	 *  Method to handle missing, dynamic arguments for providers
	 *  that depend on other instantiations.
	 *  This method will throw an exception of type NdMissingDynamicArgumentException.
	 */
	protected void missingDynamicArgument(String messageKey, NdProviderContext context, 
		NdTemplateException cause) throws NdMissingDynamicArgumentException {
        String providerType = this.getClass().getName();
        NdInstantiationElement rawInst = context.getCurrentElement();
        NdTemplateElement e = rawInst!=null ? rawInst.getReferencedElement() : null;
        NdTemplateParameter tparam = null;
        if (e!=null) {
            if (e instanceof NdTemplateParameter) {
                tparam = (NdTemplateParameter)e;
            } else {
                tparam = (NdTemplateParameter) rawInst.getParent().getReferencedElement();
            }
        }
		// The cause is chained only when one is given.
		if (cause!=null) {
			throw new NdMissingDynamicArgumentException(messageKey, context.getValuedTemplate(), 
				providerType, tparam, cause);
		} else {
			throw new NdMissingDynamicArgumentException(messageKey, context.getValuedTemplate(), 
				providerType, tparam);
		}
	}

	/**
	 *  Create a NdRepositoryItemReference from a string.
	 *
	 *  @param context		current context for determining context path
	 *  @param itemPath		the item path string
	 *
	 *  @exception NdTemplateException
	 */
	public NdRepositoryItemReference createRepositoryItemReference(NdProviderContext context, String itemPath)
			throws NdTemplateException {
		// Paths are resolved by the template manager's reference factory. Its
		// IllegalArgumentException is wrapped, so callers see only NdTemplateException.
		NdReferenceFactory refFactory = context.getTemplateManager().getReferenceFactory();
		try {
			return refFactory.createRepositoryItemReference(itemPath);
		} catch ( IllegalArgumentException ex ) {
			throw new NdTemplateException(ex);
		}
	}

    /**
     * Loads a class by name.
     * @param clazz the class to load.
     * @return the class.
     */
    static Class loadClass(String clazz) {
       try {
          return Class.forName(clazz);
       } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
       }
    }

    static Class stringClass = loadClass("java.lang.String");

}
