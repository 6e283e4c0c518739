package com.quarilix.template.engine;

/**
 * ValueProviderInfo holds the value and provider information of a valued template.
 */
public class ValueProviderInfo {
	private NdValuedTemplate	    		template;
	private Class 						valueClass;		//the type of the instance value for this template
	private Class 						displayValueClass;  //the type of displayValue for the instance value of this template
	private String	 					providerType;	//the getProviderType-derived string
	private Class 						providerClass;  //the provider class for this template

    public ValueProviderInfo(NdValuedTemplate t) throws NdTemplateException
    {
		// Provider details are read once here, and the getters return these captured values.
		template = t;
		NdProviderContext context = template.getManager().getProviderContext();
		// The provider reads the template and current element from the context, so both are pushed
		// first and always popped in finally.
		context.pushValuedTemplate(template);
		context.pushCurrentElement(null);
		NdTemplateValueProvider provider = null;
		try {
            provider = template.getProvider(false);
			valueClass = provider.getValueClass(context);
			displayValueClass = provider.getDisplayValueClass(context);
			providerType = provider.getProviderType(context);
			providerClass = provider.getClass();
		} finally {
			context.popValuedTemplate();
			context.popCurrentElement();
			// The provider is released only if it was obtained, so a failing getProvider releases
			// nothing.
			if (provider != null)
				template.releaseProvider();
		}
	}

	public Class getValueClass() {
		return valueClass;
	}

	public Class getDisplayValueClass() {
		return displayValueClass;
	}

	public String getProviderType() {
		return providerType;
	}

	public Class getProviderClass() {
		return providerClass;
	}
	
	public NdValuedTemplate getTemplate() {
		return template;
	}
}
