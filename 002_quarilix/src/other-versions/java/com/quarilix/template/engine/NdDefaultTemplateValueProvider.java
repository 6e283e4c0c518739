/*
 * Base NdTemplateValueProvider that treats every value as a plain string. Conversions to display,
 * content and Java form return the string as given; conversions back use toString or
 * String.valueOf, and both value-class queries report String. Subclasses override only what they
 * need. Validation accepts everything by default, and convertToContentValue calls
 * validateInstantiationValue only when the context asks for validation. The protected
 * missingArgument and missingDynamicArgument helpers always throw, attaching the template
 * parameter found from the context's current element.
 */
package com.quarilix.template.engine;

public abstract class NdDefaultTemplateValueProvider implements NdTemplateValueProvider
{
    public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException
	{
		return value;
	}

    public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException
	{
		// A null display value throws NullPointerException here, whereas convertFromJavaObject
		// turns null into the string "null".
		return displayValue.toString();
	}

	public String convertToContentValue(NdProviderContext context, String providerInstantiatedValue) throws NdTemplateException
	{
		// A value the validator rejects raises InvalidValue, which names both the value and the
		// concrete provider class through getClass.
		if(context.getValidate() && !validateInstantiationValue(context, providerInstantiatedValue) )
			throw new NdTemplateException(NdStrings.formatTwo("InvalidValue", providerInstantiatedValue, getClass().getName()));
		else
			return providerInstantiatedValue;
	}

	public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException
	{
		return true;
	}

	public Object convertToJavaObject(NdProviderContext context, String value) throws NdTemplateException
	{
		return value;
	}

	public String convertFromJavaObject(NdProviderContext context, Object javaObject) throws NdTemplateException
	{
		return String.valueOf(javaObject);
	}

	public Class getValueClass(NdProviderContext context) throws NdTemplateException
	{
		// This shares the static stringClass cache with getDisplayValueClass and loads the class
		// on whichever call comes first.
		if(stringClass != null )
            return stringClass;
        else
            return (stringClass = NdDefaultTemplateValueProvider.loadClass("java.lang.String"));
	}
	
	public Class getDisplayValueClass(NdProviderContext context) throws NdTemplateException
	{
		if(stringClass != null )
			return stringClass;
		else
			return (stringClass = NdDefaultTemplateValueProvider.loadClass("java.lang.String"));
	}

    public int getValueType(NdProviderContext context) throws NdTemplateException
	{
		return 0;
	}

    /**
     * The arguments are ignored here. reset passes an empty array, so a subclass that overrides
     * this method sees a reset as an empty argument list.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg [] args) throws NdTemplateException
	{
	}

	public void reset(NdProviderContext context) throws NdTemplateException
	{
		setArgs(context, new NdProviderStaticArg[0]);
	}

	public String getProviderType(NdProviderContext context) throws NdTemplateException
	{
		return "Custom provider";
	}

	/**
	 * Finds the parameter to report. If the current element's reference is an NdTemplateParameter,
	 * that one is used; otherwise the parent element's reference is cast instead. With no current
	 * element, or no reference, the parameter stays null.
	 */
	protected void missingArgument(String argName, NdProviderContext context) throws NdMissingArgumentException
	{
		String providerName = getClass().getName();
		NdInstantiationElement currentElement = context.getCurrentElement();
		NdTemplateElement referencedElement = currentElement != null ? currentElement.getReferencedElement() : null;
		NdTemplateParameter parameter = null;
		if(referencedElement != null)
			if(referencedElement instanceof NdTemplateParameter)
				parameter = (NdTemplateParameter)referencedElement;
			else
				parameter = (NdTemplateParameter)currentElement.getParent().getReferencedElement();
		
		// Every call ends in this throw, so the method never returns normally despite its void
		// type.
		throw new NdMissingArgumentException(argName, context.getValuedTemplate(), providerName, parameter);
	}

	/**
	 * Uses the same parameter lookup as missingArgument and differs only in the exception type it
	 * throws.
	 */
	protected void missingDynamicArgument(String argName, NdProviderContext context) throws NdMissingDynamicArgumentException
	{
		String providerName = getClass().getName();
		NdInstantiationElement currentElement = context.getCurrentElement();
		NdTemplateElement referencedElement = currentElement != null ? currentElement.getReferencedElement() : null;
		
		NdTemplateParameter parameter = null;
		if(referencedElement != null)
			if(referencedElement instanceof NdTemplateParameter)
				parameter = (NdTemplateParameter)referencedElement;
			else
				parameter = (NdTemplateParameter)currentElement.getParent().getReferencedElement();
		
		throw new NdMissingDynamicArgumentException(argName, context.getValuedTemplate(), providerName, parameter);
	}

	static Class stringClass;

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
