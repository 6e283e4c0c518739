package com.quarilix.template.engine.provider;

/**
 * Argument that is used to accept SRL entities of different types, e.g. rulesets, classes, 
 * properties etc. Concrete types that are acceptable are held in caller-supplied array. 
 * Additionally, an array may list names of other arguments this argument depends on.
 */
public class NdDesignProviderSrlEntityArg extends NdDesignProviderSingleArg
{
	// Possible entity types for this argument
	private String[] types;
	// Names of other arguments this argument depends on
	private String[] dependentArgNames;
	
	/**
	 * Values for setTypes. A tool compares them as exact strings, so changing a value changes
	 * which entities the argument accepts.
	 */
	public static final String DESIGN_TEMPLATE_ENTITY = "template";
	public static final String DESIGN_RULESET_ENTITY = "ruleset";
	public static final String DESIGN_EVENTRULE_ENTITY = "eventrule";
	public static final String DESIGN_FUNCTION_ENTITY = "function";
	public static final String DESIGN_CLASS_ENTITY = "class";
	public static final String DESIGN_FILTERED_CLASS_ENTITY = "filtered-class";
	public static final String DESIGN_ENUMERATION_ENTITY = "enumeration";
	public static final String DESIGN_OBJECT_ENTITY = "object";
	public static final String DESIGN_VARIABLE_ENTITY = "variable";
	public static final String DESIGN_PATTERN_ENTITY = "pattern";	
	public static final String DESIGN_PROPERTY_ENTITY = "property";	
	
	public NdDesignProviderSrlEntityArg(String name)
	{
		super(name);
	}
	
	/**
	 * Types are expected to be the DESIGN_*_ENTITY strings of this class.
	 */
	public void setTypes(String[] types)
	{
		// Stored without checking that the entries are among the DESIGN_*_ENTITY values.
		this.types = types;
	}

	public String[] getTypes()
	{
		return types;
	}
	
	/**
	 * Names are expected to match those of other arguments of the same provider.
	 */
	public void setDependentArgNames(String[] argNames)
	{
		dependentArgNames = argNames;
	}
	
	public String[] getDependentArgNames()
	{
		return dependentArgNames;
	}
}
