package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.util.NdHashMap;

/**
 * <code>NdAbstractSrlEntityTypeProvider</code> is an abstract base class
 * for the various SRL entity type providers.
 */
public abstract class NdAbstractSrlEntityTypeProvider
	extends NdDefaultTemplateValueProvider
	implements
		NdTemplateLogicalValueProvider, NdTemplateDefItemTypes,
		NdDesignProvider, NdProviderArgInfo
{
	/**
	 * Argument name for a SRL ruleset.
	 */
	public static final String ARG_RULESET		= "ruleset";
	/**
	 * Argument name for a SRL entity.
	 */
	public static final String ARG_ENTITY		= "entity";
	/**
	 * Argument name for a customization.
	 */
	public static final String ARG_CUSTOMIZATION
												= "customization";
	/**
	 * Argument name for a entity type (part of entity customization).
	 */
	public static final String ARG_TYPE			= "entity type";

	/**
	 * Maps argument names to descriptors.
	 */
	private static NdHashMap	argDescriptors	=
		new NdHashMap(11, 1.0f);
	/**
	 * The table is static and filled once per class load, so every subclass and instance shares
	 * these three entries. ARG_TYPE is deliberately absent: the entity type only appears nested
	 * inside a customization, never as a top-level argument.
	 */
	static
	{
		argDescriptors.put(ARG_RULESET,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false));

		argDescriptors.put(ARG_ENTITY,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false));

		// Customization is the only multi-valued argument, since one template can override the
		// type of several entities.
		argDescriptors.put(ARG_CUSTOMIZATION,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.MULTI_VALUE,
				true));
	}

	//
	// NdProviderArgInfo implementation follows
	//

	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException
	{
		// Only the names registered in the static block resolve, so asking for ARG_TYPE or any
		// other name ends in the exception below, never in a null return.
		NdProviderArgDescriptor result =
			(NdProviderArgDescriptor)argDescriptors.get(argName);
		if (result == null)
		{
			throw new NdUnsupportedProviderArgException(
				NdStrings.formatTwo("InvalidArgumentName",	
					argName, getClass().getName()));
		}
		return result;
	}
	
	/**
	 * Returns a readable identifier for this provider's type. 
	 * @param context execution context for the provider
	 * @return the string "SRL entity type provider"
	 */
	public String getProviderType(NdProviderContext context)
	{
		return "SRL entity type provider";
	}

	/**
	 * Returns the specified value as is.
	 * @param context execution context for the provider
	 * @param value value returned by {@link #getInstantiationValue}
	 * @return the specified string
	 * @throws NdTemplateException if an error occurs
	 */
	public String convertToContentValue(NdProviderContext context,
		String value) throws NdTemplateException
	{
		// Instantiation values already have their content form, so they pass through unchanged.
		return value;
	}
	
	/**
	 * The name of the entity specified through the <code>ARG_ENTITY</code>
	 * argument.
	 */
	private String entityName;
	
	/**
	 * The name of the ruleset that defines the entity.
	 */
	private String rulesetName;

    /**
     * Do we know already that the {@link #ARG_RULESET} argument is not available?
     */
    private boolean rulesetNotAvailable;
    
    /**
     * Reason why the {@link #ARG_RULESET} argument is not available.
     */
    private NdTemplateException rulesetNotAvailableReason;

	/**
	 * All customizations, mapping entity names to names of entity types.
	 */
	private NdHashMap customizations = new NdHashMap(11, 1f);
	
	/**
	 * Resets this provider, clearing the ruleset and entity names, the
	 * ruleset availability state and all customizations.
	 * @param context execution context for the provider
	 */
	public void reset(NdProviderContext context)
	{
		// Clears all per-instantiation state so the next run cannot see the previous entity,
		// ruleset or customizations.
		rulesetName = null;
		rulesetNotAvailable = false;
		rulesetNotAvailableReason = null;
		entityName = null;
		// The map is cleared in place, not replaced, so a reference obtained from
		// getCustomizations sees it empty after a reset.
		customizations.clear();
	}

	/**
	 * Checks that the ruleset name is available, otherwise generate
	 * an exception. Call this method once the ruleset name is actually needed.
	 * @param context execution context for the provider
	 * @throws NdTemplateException if the ruleset name is not available
	 */
	protected void checkRulesetArgument(NdProviderContext context)
		throws NdTemplateException
	{
	    // The reason was recorded earlier and only raised here, so a missing ruleset fails only in
	    // code paths that really need its name. When the flag is set without a reason, a null
	    // reason is passed on.
	    if (rulesetNotAvailable)
	    {
	        missingDynamicArgument(ARG_RULESET, context,
	            rulesetNotAvailableReason);
	    }
	}
	
    /**
     * Returns whether we know already that the {@link #ARG_RULESET} argument is
     * not available.
     * @return whether we know already that the {@link #ARG_RULESET} argument is
     * not available
     */
    protected boolean isRulesetNotAvailable()
    {
        return rulesetNotAvailable;
    }
    
    /**
     * Records whether we know already that the {@link #ARG_RULESET} argument is
     * not available.
     * @param notAvailable whether we know already that the {@link #ARG_RULESET}
     * argument is not available
     */
    protected void setRulesetNotAvailable(boolean notAvailable)
    {
        rulesetNotAvailable = notAvailable;
    }
    
    /**
     * Returns an exception that has been deferred until the ruleset name
     * becomes needed.
     * @return exception why the ruleset name isn't available
     */
    protected NdTemplateException getRulesetNotAvailableReason()
    {
        return rulesetNotAvailableReason;
    }
	
    /**
     * Saves an exception that can be retrieved when the exception becomes
     * relevant.
     * @param reason the reason why the ruleset name isn't available
     */
	protected void setRulesetNotAvailableReason(NdTemplateException reason)
	{
	    rulesetNotAvailableReason = reason;
	}
	
	/**
	 * Returns a display value that is based on the result of
	 * {@link #getInstantiationValue}.
	 * @param context execution context for the provider
	 * @return see above
	 * @throws NdTemplateException if an error occurs
	 */
	public Object getDisplayValue(NdProviderContext context) 
		throws NdTemplateException
	{
		// The display value is always returned as a String, whatever type convertToDisplayValue
		// produces.
		return convertToDisplayValue(context,
			getInstantiationValue(context)).toString(); 
	}

	/**
	 * Returns the name of the entity specified through the
	 * <code>ARG_ENTITY</code> argument.
	 * @return the entity name
	 */
	protected String getEntityName()
	{
		return entityName;
	}

	/**
	 * Records the name of the entity specified through the
	 * <code>ARG_ENTITY</code> argument.
	 * @param entityName entity name
	 */
	protected void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	/**
	 * Returns the name of the ruleset that defines the entity.
	 * @return name of ruleset that defines the entity
	 */
	protected String getRulesetName()
	{
		return rulesetName;
	}

	/**
	 * Records the name of the ruleset that defines the entity.
	 * @param rulesetName name of ruleset that defines the entity
	 */
	protected void setRulesetName(String rulesetName)
	{
		this.rulesetName = rulesetName;
	}

	/**
	 * Finds out whether there is a customized type name for a matching
	 * entity name. Currently, only an exact match is looked for.
	 * @param entityName entity name
	 * @return the name of the corresponding entity type, or <code>null</code>
	 * if no such customization could be found.
	 */
	protected String findMatchingCustomizedEntityType(String entityName)
	{
		// Lookup is by exact key only, so "Order" and "order" are different entities.
		return (String)customizations.get(entityName);
	}
	
	/**
	 * Saves a customization of an entity type.
	 * @param entityName name of entity for which the entity type is overridden
	 * @param entityType name of entity type
	 */
	protected void updateCustomizedEntityType(String entityName,
		String entityType)
	{
		// Pairs with a null part are silently dropped. A second customization for the same entity
		// name replaces the first.
		if (entityName != null && entityType != null)
		{
			customizations.put(entityName, entityType);
		}
	}
	
	/**
	 * Returns the table of customizations, mapping entity names to the names
	 * of the entity types to which they've been overridden.
	 * @return customization table
	 */
	protected NdHashMap getCustomizations()
	{
		return customizations;
	}

	//
	// Design API
	//

	/**
	 * Returns the provider's display name.
	 * @param context current design context
	 * @return display name of provider
	 * @throws NdTemplateException if the name cannot be determined
	 */
	public String getDisplayName(NdProviderContext context)	
		throws NdTemplateException
	{
		return NdStrings.getString("SrlEntityTypeProviderDisplayName");
	}

	/**
	 * Returns a description of this provider.
	 * @param context current design context
	 * @return description of provider
	 * @throws NdTemplateException if the description cannot be determined
	 */
	public String getDescription(NdProviderContext context)	
		throws NdTemplateException
	{
		return NdStrings.getString("SrlEntityTypeProviderDescription");
	}

	/**
	 * Returns a display key for this provider.
	 * @param context current design context
	 * @return display key of this provider
	 * @throws NdTemplateException if the key cannot be determined
	 */
	public String getDisplayKey(NdProviderContext context)	
		throws NdTemplateException
	{
		return "SrlEntityTypeProvider";
	}

	/**
	 * Returns the descriptors for all arguments supported by this provider.
	 * @param context current design context
	 * @return array of argument descriptors
	 * @throws NdTemplateException if an error occurs
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException
	{
		// These literal argument names must stay equal to the ARG_ constants, or design-time
		// arguments will not match the runtime descriptors.
		NdDesignProviderSrlEntityArg rulesetArg =
			new NdDesignProviderSrlEntityArg("ruleset");
		rulesetArg.setDisplayName(
			NdStrings.getString("SrlEntityTypeRulesetArgDisplayName"));
		rulesetArg.setDescription(
			NdStrings.getString("SrlEntityTypeRulesetArgDescription"));
		rulesetArg.setTypes(new String [] {"ruleset"});
		rulesetArg.setMandatory(false);

		NdDesignProviderSrlEntityArg entityArg =
			new NdDesignProviderSrlEntityArg("entity");
		entityArg.setDisplayName(
			NdStrings.getString("SrlEntityTypeEntityArgDisplayName"));
		entityArg.setDescription(
			NdStrings.getString("SrlEntityTypeEntityArgDescription"));
		entityArg.setTypes(new String [] {"variable", "pattern", "object"});
		entityArg.setMandatory(true);

		// This shares the name "entity" with entityArg, but it is a separate descriptor used only
		// as a field of each customization entry.
		NdDesignProviderTypedArg mcEntityArg =
			new NdDesignProviderTypedArg("entity");
		mcEntityArg.setDisplayName(
			NdStrings.getString("SrlEntityTypeEntityArgDisplayName"));
		mcEntityArg.setDescription(
			NdStrings.getString("SrlEntityTypeEntityArgDescription"));
		mcEntityArg.setType(5);
		mcEntityArg.setMandatory(true);

		NdDesignProviderTypedArg mcTypeArg =
			new NdDesignProviderTypedArg("entity type");
		mcTypeArg.setDisplayName(
			NdStrings.getString("SrlEntityTypeTypeArgDisplayName"));
		mcTypeArg.setDescription(
			NdStrings.getString("SrlEntityTypeTypeArgDescription"));
		mcTypeArg.setType(5);
		mcTypeArg.setMandatory(true);

		NdDesignProviderMultiArg typesArg =
			new NdDesignProviderMultiArg("customization");
		typesArg.setDisplayName(
			NdStrings.getString("SrlEntityTypeCustomizationArgDisplayName"));
		typesArg.setNewCmdName(
			NdStrings.getString("NewSrlEntityTypeCustomizationArgDisplayName"));
		typesArg.setDescription(
			NdStrings.getString("SrlEntityTypeCustomizationArgDescription"));
		typesArg.setArgumentDescriptors(new NdDesignProviderArg []
			{ mcEntityArg, mcTypeArg });
		typesArg.setGroup(NdStrings.getString("Customizations"));
		typesArg.setMultiple(true);
		typesArg.setMandatory(false);

		// Fresh descriptor objects are built on every call, so callers may modify the returned
		// ones without affecting later calls.
		return new NdDesignProviderArg []
		{ 
			rulesetArg,
			entityArg,
			typesArg
		};
	}
	
	/**
	 * Finds the type of a named content element. The type is looked up in
	 * the element's <code>type</code> content, then in its <code>array</code>
	 * content, then in its <code>association</code> content.
	 * @param element template content element for which to find the type name
	 * @param extractor named content extractor
	 * @return element type (null, if the type cannot be determined)
	 * @throws NdTemplateException if the type cannot be determined
	 */
	protected String determineType(NdContentElement element,
		NamedContentExtractor extractor) throws NdTemplateException
	{
		// Stays null when none of the three content kinds is present.
		String result = null;

		// Try: <type>
		NdNamedContent [] types = extractor.findNamedContentsExcluding(element,
			"type", new String [] {"array", "association"});
	
		// The "type" search skips matches that also carry "array" or "association" content, so
		// those fall through to the more specific lookups below.
		if (types.length != 0)
		{
			result = ContentTypeSpecs.formatSpec(types[0]);
		}
		
		// Else try: <array>
		if (types.length == 0)
		{
			types = extractor.findNamedContents(element, "array");
			if (types.length != 0)
			{
				result = ContentTypeSpecs.formatSpec(types[0]);
			}
		}

		// Else try: <association>
		if (types.length == 0)
		{
			NdNamedContent [] associations =
				extractor.findNamedContents(element, "association");
			if (associations.length != 0)
			{
				result = ContentTypeSpecs.formatSpec(associations[0]);
			}
		}

		return result;
	}

}
