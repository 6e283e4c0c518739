package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdDynamicConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdProviderRecursiveInvocationException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.properties.NdManagementPropertyDescriptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * <code>NdPromManagementPropertyValuesProvider</code> implements a value
 * provider that can load values based on the Management Property list for a
 * template.
 * <p>
 */
public class NdPromManagementPropertyValuesProvider extends
		NdDefaultConstrainedListProvider 
		implements NdProvidesDefaultValue,
		NdDynamicConstrainedListProvider, NdDesignProvider, NdProviderArgInfo,
		NdRomSchemaConstants {
	
	/**
	 * Shared by every instance and filled once by the static block below. Capacity 11 with load
	 * factor 1 holds both entries without rehashing.
	 */
	private static final Hashtable argDescriptors = new Hashtable(11, 1f);
	/**
	 * Returned by the conversion and default methods when no current value provider resolves, so
	 * callers get "" rather than null.
	 */
	private static final String emptyValue = "";
	/**
	 * Set only from a non-empty "Management Property Name" argument in setArgs, and cleared by
	 * reset.
	 */
	private String propertyName;
	private boolean propertyNameUnavailable;
	private NdTemplateException propertyNameUnavailableReason;
	/**
	 * Created once and emptied in place by reset, never replaced. setArgs always appends the
	 * "Entry" association after the argument-derived ones.
	 */
	private Vector typeAssociations = new Vector();
	private boolean typeUnavailable;
	private NdTemplateException typeUnavailableReason;
	
	 static {
		    
		// Define the provider argument descriptors
		argDescriptors.put("SRL type", new NdProviderArgDescriptor(
	                  NdProviderArgDescriptor.SINGLE_VALUE, false));
		// These keys must match the argument names tested in setArgs and offered in
		// getArgumentDescriptors. Any other name makes getDescriptor throw.
		argDescriptors.put("Management Property Name", new NdProviderArgDescriptor(
				 NdProviderArgDescriptor.SINGLE_VALUE, false));
		}
	
    /**
     * Get an argument descriptor for the argument with the specified
     * name.
     *
     * @param                argName the name of the argument
     *
     * @return               an <code>NdProviderArgDescriptor</code> instance
     * 
     * @throws NdTemplateException is thrown when the <code>argName</code>
     * is not valid
     */
    public NdProviderArgDescriptor getDescriptor (String argName)
    	throws NdTemplateException {
    	// Lookup is by exact, case-sensitive argument name.
    	NdProviderArgDescriptor descriptor = 
    		(NdProviderArgDescriptor)argDescriptors.get(argName);
    	// Unknown names are reported with the argument name and this class name.
    	if (descriptor == null)
    		throw new NdUnsupportedProviderArgException(
    				NdStrings.formatWithTwo("InvalidArgumentName",
                            argName, this.getClass().getName()));
    	return descriptor;
	}
	
	/**
	 * Get the template value provider to use as the current value
	 * provider.
	 * <p>
	 * It gets the valued management property descriptors for the
	 * type associations using
	 * <code>getValuedManagementPropertyDescriptorsForTypeAssoc()</code>,
	 * looks for the one whose path matches the property name,
	 * and returns the provider of its value template, or the string
	 * provider if the value is not a single valued template. If no 
	 * descriptor matches a null value is returned.
	 * 
	 * @param                context the <code>NdProviderContext</code> for
	 *                       the provider execution
	 * @return               the current value provider or <code>null</code>
	 */
	public NdTemplateValueProvider getCurrentValueProvider(NdProviderContext context)
									throws NdTemplateException {
		// Stays null when no descriptor path matches, including when propertyName was never set.
		NdTemplateValueProvider currentProvider = null;
        if (typeAssociations != null) {
			// The descriptors are resolved again on every call, so the result follows the current
			// context rather than a cached value.
			NdManagementPropertyDescriptor[] valuedProps = 
				NdPromProviderUtil.getValuedManagementPropertyDescriptorsForTypeAssoc(context, typeAssociations);
			// A null descriptor array is treated like an empty one, and the method then returns
			// null.
			for (int i = 0; valuedProps != null && i < valuedProps.length; i++) {
				// This check runs only once at least one descriptor exists. It comes before any
				// path comparison.
				if (propertyNameUnavailable) {
		            missingDynamicArgument("Management Property Name", context,
		                    propertyNameUnavailableReason);
		        }
			   	// There is no break, so when several descriptors share the path the last one wins.
			   	// A null propertyName never matches.
			   	if (valuedProps[i].getPath().equals(propertyName)) {
	        		NdAbstractParameter valueParam = valuedProps[i].getManagementPropertyValueParameter();
	        		// A missing value parameter, a list parameter or a non-valued template all
	        		// fall back to the string provider.
	        		if (valueParam == null || valueParam.isList() || !valueParam.getTemplate().isValued()) {
	                	// The provider is loaded by name through the context.
	                	currentProvider = NdValuedTemplate.loadProvider(context, 
	        				 							"NdStringProvider");
	        		} else {
	        			NdTemplate valueTemplate = valueParam.getTemplate();
	                   	if (valueTemplate.isValued()) {
	        				currentProvider = ((NdValuedTemplate)valueTemplate).getProvider();
	        			}
	        		}
			   	}
			}                        	
        } else if (typeUnavailable) {
        	missingDynamicArgument("SRL type", context,
                    typeUnavailableReason);
        }
		return currentProvider;
	}
    
    /**
     * This is a fixed internal identifier, not the localized display name.
     */
    public String getProviderType (NdProviderContext context) {
        return "Management property value provider";
    }
    
    /**
     * Get the type of the values returned by the provider.
     * <p>
     * The type is based on the current value provider. If 
     * there is no current value provider then return a String.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @return               a <code>Class</code> object
     */
    public Class getValueClass (NdProviderContext context)
    	throws NdTemplateException {
        // When no provider resolves, String.class is returned, which matches the "" results of the
        // conversion methods. The provider is resolved twice here.
        return ((getCurrentValueProvider(context) != null)
        		? getCurrentValueProvider(context).getValueClass(context)
        		: String.class);
	}
    
    /**
     * Get the type of the display values returned by the provider.
     * <p>
     * The type is based on the current value provider. If 
     * there is no current value provider then return a String.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @return               a <code>Class</code> object
     */
    public Class getDisplayValueClass (NdProviderContext context)
    	throws NdTemplateException {
        // This uses the same fallback as getValueClass, so value and display classes agree when no
        // provider resolves.
        return ((getCurrentValueProvider(context) != null)
        		? getCurrentValueProvider(context).getDisplayValueClass(context)
                : String.class);    	
	}
    
 
    
    /**
     * Reset the provider to allow reuse with a different
     * instantiation element.
     * <p>
     * Clears the type associations, the property name and the
     * argument availability state.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @throws               NdTemplateException 
     */
	public void reset (NdProviderContext context) 
		throws NdTemplateException {
		
        // The vector itself is kept and emptied, which leaves the field non-null after reset.
        typeAssociations.removeAllElements();
        typeUnavailable = false;
        typeUnavailableReason = null;
        propertyName = null;
        propertyNameUnavailable = false;
        propertyNameUnavailableReason = null;
	}
    
   /**
     * Initialize the providers arguments.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                args the provider arguments
     * 
     * @throws               NdTemplateException is thrown if the values
     * or names are not valid
     */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
		throws NdTemplateException {
		// args must be non-null. Names other than the two known ones are ignored. A repeated
		// "Management Property Name" overwrites the earlier value, and a repeated "SRL type" adds
		// another association.
		for (int i=0; i < args.length; i++) {
			String name = args[i].getName();
			String value = args[i].getValue();
			
			// A null value and "" are treated alike.
			boolean valueEmpty = (value == null || value.length() == 0);
			if (name.equals("SRL type")) {
				
		        if (!valueEmpty) {
		        	// A null association for an unrecognised category is dropped silently.
		        	NdPromProviderUtil.TypeAssociation association = 
		        		NdPromProviderUtil.getMPCategoryAssociation(value);
		        	if (association != null)
		        		typeAssociations.addElement(association);
		        } else {
		            // An empty type value records why it is unavailable instead of adding an
		            // association.
		            typeUnavailable = args[i].isNotAvailable();
		            typeUnavailableReason =
		                args[i].getNotAvailableReason();
		        }
			} else if (name.equals("Management Property Name")) {
		        if (!valueEmpty) {
		        	propertyName = value;
		        } else {
		            // An empty name value keeps any earlier propertyName and only records the
		            // availability state.
		            propertyNameUnavailable = args[i].isNotAvailable();
		            propertyNameUnavailableReason =
		                args[i].getNotAvailableReason();
		        }			
			}
		}
		
    	// for management property values, always include entry templates
    	NdPromProviderUtil.TypeAssociation entryAssociation = 
        	NdPromProviderUtil.getTypeAssociation("Entry");
    	// This stops a duplicate "Entry" association when the argument already named it. Calling
    	// setArgs again without reset still accumulates the argument-derived associations.
    	if (!typeAssociations.contains(entryAssociation)) {
        	typeAssociations.addElement(entryAssociation);
    	}
	}
	
    /**
     * Converts the specified instantiation value to its content value
     * using the current value provider.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                instantiationValue the value to be transformed
     *
     * @throws               NdTemplateException when transformation fails
     * 
     * @return               the content value, or an empty string if
     * there is no current value provider
     */
	public String convertToContentValue (NdProviderContext context,
										 String instantiationValue)
									throws NdTemplateException {
        
        // Each operation guards itself with its own id against this provider. A nested call of a
        // different operation is allowed, but re-entering the same operation throws.
        if (context.isInvoked(this, 16))
            throw new NdProviderRecursiveInvocationException(this, context);
        // The invoker is registered before the provider is resolved so that a recursive call made
        // during resolution is caught.
        try {
            context.setInvoker(this, 16);
            NdTemplateValueProvider provider = getCurrentValueProvider(context);
            if (provider == null) 
            	return emptyValue;
            return provider.convertToContentValue(context, instantiationValue);
        } finally {
            context.removeInvoker(this, 16);
        }		                
	}

    /**
     * Gets the display value for the specified instantiation value.
     * <p>
     * It delegates to the <code>convertToDisplayValue</code> method
     * of the current value provider.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                instantiationValue the instantiation value for
     *                       which to return the display value
     * 
     * @throws               NdTemplateException when conversion fails
     * @return               an <code>Object</code> instance representing
     * the display value, or an empty string if there is no current
     * value provider
     */
	public Object convertToDisplayValue(NdProviderContext context,
					 					String instantiationValue)
					throws NdTemplateException {
        
        if (context.isInvoked(this, 14))
            throw new NdProviderRecursiveInvocationException(this, context);
        try {
            context.setInvoker(this, 14);
			NdTemplateValueProvider provider = getCurrentValueProvider(context);
			// With no current provider the display value is "", matching getDisplayValueClass
			// returning String.class.
			if (provider == null)
				return emptyValue;
			return provider.convertToDisplayValue(context, instantiationValue);
		} finally {
            context.removeInvoker(this, 14);
		}
	}
    
    /**
     * Converts the specified display value to an instantiation
     * value.
     * <p>
     * It delegates to the <code>convertFromDisplayValue</code> method
     * of the current value provider.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                displayValue an <code>Object</code> instance that
     *                       is an instance of the class returned by
     *                       <code>getDisplayValueClass</code>
     *
     * @throws               NdTemplateException
     *
     * @return               a <code>String</code> containing the instantiation
     * value, or an empty string if there is no current value provider
     */
	public String convertFromDisplayValue (NdProviderContext context,
										   Object displayValue)
										throws NdTemplateException {
        
        if (context.isInvoked(this, 15))
            throw new NdProviderRecursiveInvocationException(this, context);
        try {
            context.setInvoker(this, 15);
            
			NdTemplateValueProvider provider = getCurrentValueProvider(context);
			// Without a provider the display value is not converted, and "" is returned.
			if (provider == null)
				return emptyValue;
			return provider.convertFromDisplayValue(context, displayValue);
        } finally {
            context.removeInvoker(this, 15);
        }
	}

    /**
     * Converts the specified instantiation value to the Java
     * object of the template to which the provider is associated.
     * <p>
     * It delegates to the <code>convertToJavaObject</code> method
     * of the current value provider.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                instantiationValue the instantiation value
     *
     * @throws               NdTemplateException
     *
     * @return               an <code>Object</code> instance containing the
     * value for the instantiation value, or an empty string if there is
     * no current value provider
     */
	public Object convertToJavaObject (NdProviderContext context,
					 		 			      String instantiationValue)
					throws NdTemplateException {
        
        if (context.isInvoked(this, 18))
            throw new NdProviderRecursiveInvocationException(this, context);
        try {
            context.setInvoker(this, 18);
            
			NdTemplateValueProvider provider = getCurrentValueProvider(context);
			// This returns "", not null, consistent with String.class from getValueClass.
			if (provider == null)
				return emptyValue;
			return provider.convertToJavaObject(context, instantiationValue);
        } finally {
            context.removeInvoker(this, 18);
        }
		
	}
    
    /**
     * Converts the specified Java object to the equivalent instantiation
     * value.
     * <p>
     * It delegates to the <code>convertFromJavaObject</code> method
     * of the current value provider.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                javaObject an <code>Object</code> instance that
     *                       is an object of the class returned be the
     *                       <code>getValueClass</code> method
     *
     * @throws               NdTemplateException
     *
     * @return               an <code>String</code> containing the instantiation
     * value for the object, or an empty string if there is no current
     * value provider
     */
    public String convertFromJavaObject (NdProviderContext context,
    							  Object javaObject)
    				   throws NdTemplateException {
        
        if (context.isInvoked(this, 19))
            throw new NdProviderRecursiveInvocationException(this, context);
        try {
            context.setInvoker(this, 19);
            
			NdTemplateValueProvider provider = getCurrentValueProvider(context);
			// Without a provider the object is ignored, and "" is returned.
			if (provider == null)
				return emptyValue;
			return provider.convertFromJavaObject(context, javaObject);
        } finally {
            context.removeInvoker(this, 19);
        }

	}
	
    /**
     * Validate an instantiation level parameter or value from a list.
     * <p>
     * Calls the <code>validateInstantiationValue</code> of the 
     * current value provider; any value is accepted when there is
     * no current value provider.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     * @param                value a <code>String</code> instance containing the
     *                       value to be validated.
     *
     * @throws               NdTemplateException
     *
     * @return               <code>true</code> if the value is permitted,
     * <code>false</code> otherwise
     */
	public boolean validateInstantiationValue(NdProviderContext context, 
	                                          String value)
							throws NdTemplateException {
		
        if (context.isInvoked(this, 17))
            throw new NdProviderRecursiveInvocationException(this, context);
        try {
            context.setInvoker(this, 17);
            
			NdTemplateValueProvider provider = getCurrentValueProvider(context);
			// With no current provider every value is accepted.
			if (provider == null)
				return true;
			return provider.validateInstantiationValue(context, value);
        } finally {
            context.removeInvoker(this, 17);
        }		
	}
    
    /**
     * Gets the list of acceptable values of the parameter
     * with this instantiation level value provider.
     * <p>
     * Calls the <code>getAllowedInstantiationValues</code> of the current 
     * value provider if it is an instance of the
     * <code>NdConstrainedListProvider</code> interface, otherwise it 
     * returns an empty list.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @throws               NdTemplateException when resolving the list fails
     *
     * @return               an array of <code>String</code> objects or the
     * empty list
     */
    public String[] getAllowedInstantiationValues(NdProviderContext context)
    	throws NdTemplateException {
        
        if (context.isInvoked(this, 200))
            throw new NdProviderRecursiveInvocationException(this, context);
        try {
            context.setInvoker(this, 200);
            
			NdTemplateValueProvider provider = getCurrentValueProvider(context);
			// The instanceof test also covers null. Providers without a constrained list yield an
			// empty array rather than null.
			if (provider == null || !(provider instanceof NdConstrainedListProvider))
				return new String[0];
			return ((NdConstrainedListProvider)provider).getAllowedInstantiationValues(context);
        } finally {
            context.removeInvoker(this, 200);
        }		
    }
    
    /**
     * Gets the display name for the configuration object.
     * <p>
     * It returns a string from the resource bundle.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @return               a <code>String</code> 
     */
    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
    	
      // The localized name comes from the resource bundle. getDisplayKey returns the matching
      // fixed key.
      return NdStrings.getString("ManagementPropertyValuesProviderDisplayName");
    }
	
    /**
     * Provides the provider description.
     * <p>
     * It returns a string from the resource bundle.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @return               a <code>String</code> value
     */
    public String getDescription(NdProviderContext context)
                          throws NdTemplateException {

        return NdStrings.getString("ManagementPropertyValuesProviderDescription");
    }
    
    /**
     * Get the display key for the configuration object.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @return               a <code>String</code> 
     */
    public String getDisplayKey(NdProviderContext context)
                         throws NdTemplateException {

    	return "ManagementPropertyValuesProvider";
    }
    
    /**
     * Get an array of <code>NdDesignProviderArg</code> objects that control
     * the provider's operation.
     *
     * @param                context the <code>NdProviderContext</code> for
     *                       the provider execution
     *
     * @return               an array of <code>NdDesignProviderArg</code> objects
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) 
    	throws NdTemplateException {
    	// Both arguments are optional here, which matches the descriptors registered in the static
    	// block.
    	NdDesignProviderSelectableArg arg;
    	
    	arg = new NdDesignProviderSelectableArg("SRL type");
    	arg.setDisplayName(NdStrings.getString("TypeArgDisplayName"));
    	arg.setDescription(NdStrings.getString("TypeArgDescription"));
    	// Choices and display choices come from the same call, so the stored value equals the
    	// label shown.
    	arg.setChoices(NdPromProviderUtil.getMPCategoryNames());
    	arg.setDisplayChoices(NdPromProviderUtil.getMPCategoryNames());
    	arg.setMandatory(false);
		NdDesignProviderSelectableArg selArg2 = 
			new NdDesignProviderSelectableArg("Management Property Name");
		selArg2.setDisplayName(NdStrings.getString("PropertyNameArgDisplayName"));
		selArg2.setDescription(NdStrings.getString("PropertyNameArgDescription"));
		// The property name is declared dependent on "SRL type", so it is tied to the chosen type.
		selArg2.setDependentArgNames(new String[]{"SRL type"});
		selArg2.setMandatory(false);		
		
		return new NdDesignProviderArg[]{arg, selArg2};
	}

    /**
     * Provides the default value for the specified template instance when
     * it is instantiated in a UI.
     * <p>
     * It gets the value from the current value provider of the Management Property value.
     * 
     * @param context the <code>NdProviderContext</code> for
     *                the provider execution
     *
     * @return      String containing the default instance value
     */
	public String provideDefaultValue (NdProviderContext context) 
		throws NdTemplateException {

		// A null current provider is passed through unchanged. A null result becomes "".
		String defaultValue = 
			NdValuedTemplate.generateDefaultValueForProvider(getCurrentValueProvider(context), context);
		return (defaultValue == null ? emptyValue : defaultValue);
	}
	
    /**
     * Provides unique default values for the specified template instance when
     * one or more new instantiations of the template occur in a UI.
     * <p>
     * It gets the values from the current value provider of the Management Property value.
     * 
     * @param context the <code>NdProviderContext</code> for
     *                the provider execution
     * @param num     number of values needed
     *
     * @return      String array containing the default instance values
     */
	public String[] provideUniqueDefaultValues (NdProviderContext context, int num) 
		throws NdTemplateException {

		String[] defaultValues = 
			NdValuedTemplate.generateUniqueDefaultValuesForProvider(getCurrentValueProvider(context), num, context);
		// A null result becomes a one-element array whatever num is. For example, num = 3 still
		// yields {""}.
		return (defaultValues == null ? new String[]{emptyValue} : defaultValues);
		
	}

}
