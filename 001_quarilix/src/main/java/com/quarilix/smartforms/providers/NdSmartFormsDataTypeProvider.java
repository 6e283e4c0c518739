/*
 * Offers a fixed choice of seven entity data types. Each is stored as an xsd type name such as
 * "xsd:string" and shown under a rule type name. A static block pairs the two parallel arrays into
 * two lookup tables, so the convert methods can translate in either direction. The getters for
 * allowed values hand out the arrays themselves, so both arrays must keep the same order, index
 * for index. The description and display name are read from NdStrings by key, and no arguments are
 * declared.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.engines.rules.RuleTypeNames;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.impl.ModelTypeConstants;

import java.util.Hashtable;

/**
 * The provider for SmartForms entity data types
 *
 */

public class NdSmartFormsDataTypeProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider, 
    NdRomSchemaConstants, ModelTypeConstants 
{	
	/**
	 * Parallel to xsdTypes: entry i is shown for xsdTypes[i], so index 0 pairs the string type
	 * name with "xsd:string" and index 6 pairs the time type name with "xsd:time".
	 */
	private static String[] displayValues = {RuleTypeNames.StringTypeName, RuleTypeNames.BooleanTypeName, RuleTypeNames.IntTypeName, RuleTypeNames.DecimalTypeName, 
		RuleTypeNames.DateTypeName, RuleTypeNames.DateTimeTypeName, RuleTypeNames.TimeTypeName};
	
    private static final String xsdPrefix = "xsd:";
	private static String[] xsdTypes = {"xsd:string", "xsd:boolean", "xsd:int", "xsd:decimal", "xsd:date", "xsd:dateTime", "xsd:time"};
	private static Hashtable xsdToDisplay = new Hashtable(); // xsd type -> display value
	private static Hashtable displayToXsd = new Hashtable(); // display value -> xsd type
	
	static
	{
		// If the arrays ever differ in length, both maps stay empty and every conversion returns
		// null.
		if (displayValues.length == xsdTypes.length)
		{	
			for (int i=0; i < xsdTypes.length; i++)
			{
				xsdToDisplay.put(xsdTypes[i], displayValues[i]);
				displayToXsd.put(displayValues[i], xsdTypes[i]);
			}
		}
	}
	
	
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) 
		throws NdTemplateException 
	{
		// A zero-length array tells callers the provider takes no arguments.
		return new NdDesignProviderArg[0];
	}

	
	public String getDescription(NdProviderContext context) throws NdTemplateException 
	{
		return  NdStrings.getString("SFDataTypeProviderDescription");
	}

	
	public String getDisplayKey(NdProviderContext context) throws NdTemplateException 
	{
		return "SrlEntityTypeProvider";
	}

	
	public String getDisplayName(NdProviderContext context) throws NdTemplateException 
	{
		return NdStrings.getString("SFDataTypesProviderDisplayName");
	}

	
	public String getProviderType(NdProviderContext context) throws NdTemplateException
	{
		return "SRL entity type provider";
	}
	
	
	public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException 
	{
		// Returns the shared static array, so a caller that changes an element changes what every
		// instance offers.
		return xsdTypes;
	}
	
	
	public Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException
	{
	    return displayValues;
	}
	
	
	/* 
	 * Converts from an xsd type name (e.g. "xsd:string") to its display value.
	 */
	public Object convertToDisplayValue(NdProviderContext context, String value) throws NdTemplateException
	{
	    // A type name not in the table gives null, and a null value makes Hashtable.get throw
	    // NullPointerException.
	    return xsdToDisplay.get(value);
	}
	
	
	/*
	 * Converts from a display value back to its xsd type name (e.g. "xsd:string").
	 */
	public String convertFromDisplayValue(NdProviderContext context, Object nonNullValue) throws NdTemplateException
	{
		// The cast is safe because displayToXsd only ever holds String values taken from xsdTypes.
		return (String) displayToXsd.get(nonNullValue);
	}
}
