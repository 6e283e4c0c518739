package com.quarilix.smartforms;

/**************************************************
 *
 * This factory creates {@link com.quarilix.smartforms.NdSmartFormsRuleModel}
 * and {@link com.quarilix.smartforms.NdSmartFormsRulesetModel} objects.
 */

public class NdDevSmartFormsRuleModelFactory
{
	/**
	 * Loaded reflectively by name, as in the page model factory. A missing class is only noticed
	 * when the matching factory method runs.
	 */
	private final static String ruleClassName = "com.quarilix.smartform.model.rules.NdDevSmartFormRule";
	private final static String rulesetModelClassName = "com.quarilix.smartform.model.NdDevSmartFormsRulesetModelImpl";


	/**
	 * This method attempts to instantiate the <code>NdDevSmartFormRule
	 * </code> class.
	 *
	 * @return an instance of {@link NdSmartFormsRuleModel} interface
	 * @throws NdSmartFormsInitializationException if the implementation cannot be instantiated
	 */

	public static NdSmartFormsRuleModel tryGetRuleObjectInstance() throws NdSmartFormsInitializationException{
		return (NdSmartFormsRuleModel) instantiateClass(ruleClassName);
	}

	public static NdSmartFormsRulesetModel tryGetRulesetModelInstance() throws NdSmartFormsInitializationException{
		return (NdSmartFormsRulesetModel) instantiateClass(rulesetModelClassName);
	}

	/**
	 * Uses the same reflective instantiation as NdDevSmartFormsPageModelFactory. Each call returns
	 * a new instance made through the public no-argument constructor, and constructor exceptions
	 * are not wrapped.
	 */
	private static Object instantiateClass(String className) throws NdSmartFormsInitializationException
	{
		Class clazz;
		try
		{
			clazz = Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NdSmartFormsInitializationException(cnfe);
		}

		try
		{
			return clazz.newInstance();
		}
		catch (InstantiationException ie)
		{
			throw new NdSmartFormsInitializationException(ie);
		}
		catch (IllegalAccessException iae)
		{
			throw new NdSmartFormsInitializationException(iae);
		}
	}
}
