package com.quarilix.template.deploy;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

 /** 
  * represents information for instantiation of bean instances
  */
public class NdInstantiationBeanRegistrationInfo {
	/**
	 * declaringParameterName may be null, which leaves getDeclaringParameterName returning null.
	 * parameterNames and beanClassPropertyNames are meant to be index-aligned.
	 */
	public NdInstantiationBeanRegistrationInfo(
		String serializedRootTemplateName, String[] templatePathNames, String declaringParameterName, Class beanClass, String[] parameterNames, String[] beanClassPropertyNames) 
	{
		this.serializedRootTemplateName = serializedRootTemplateName;
		templatePath = NdLocationFactory.createInternalLocation(templatePathNames);
		if (declaringParameterName != null)
			this.declaringParameterName = declaringParameterName;
		this.beanClass = beanClass;
		// Both arrays are kept by reference, so later changes by the caller show through the
		// getters.
		this.parameterNames = parameterNames;
		this.beanClassPropertyNames = beanClassPropertyNames;
	}
	
	/** this is a convenience constructor which passes declaringParameterName = null */
	public NdInstantiationBeanRegistrationInfo(
		String serializedRootTemplateName, String[] templatePathNames, Class beanClass, String[] parameterNames, String[] beanClassPropertyNames) 
	{
		this(serializedRootTemplateName, templatePathNames, null, beanClass, parameterNames, beanClassPropertyNames);
	}
	
	/** returns the serialized name of the containing root template of this registered type */
	public String getSerializedRootTemplateName() {
		return serializedRootTemplateName;
	}

	/** returns the relative root template path to this instance node */
	public NdLocation getTemplatePath() {
		return templatePath;
	}

	/** returns the parameter name that supplies the property in the parent node
	 * that the type initializes */
	public String getDeclaringParameterName() {
		return declaringParameterName;
	}

	/** returns the class that corresponds to the serialized template path */
	public Class getBeanClass() {
		return beanClass;
	}

	/** returns the template parameter names */
	public String[] getParameterNames() {
		String[] result;
		// A null array is reported as a new empty array, so callers never see null.
		if (parameterNames != null) {
			result = parameterNames;
		} else {
			result = new String[0];	
		}
		return result;
	}

	/** returns the property names assigned to the bean class corresponding to the parameter names */
	public String[] getBeanClassPropertyNames() {
		String[] result;
		if (beanClassPropertyNames != null)
			result = beanClassPropertyNames;
		else 
			result = new String[0];
		return result;
	}

	private String serializedRootTemplateName;
	private NdLocation templatePath;
	private String declaringParameterName;
	private Class beanClass;
	private String[] parameterNames;
	private String[] beanClassPropertyNames;
}
