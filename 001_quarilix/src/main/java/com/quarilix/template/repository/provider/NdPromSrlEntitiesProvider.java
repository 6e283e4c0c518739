/*
 * Supplies the names of SRL entities (objects, patterns, variables, reason code lists, ruleset
 * parameters and flow variables) that a template element may be instantiated with, optionally
 * narrowed to entities whose type matches a target type. setArgs parses the static arguments into
 * fields. Those fields then build the values cache key and drive the extraction. reset must run
 * before getAllowedInstantiationValues, because it creates the entityNames vector that the
 * extraction steps append to. On a cache miss, entities are pulled from the project or a
 * subproject through EntityFilter, then local entities of the current instantiation are added,
 * then names from items the extractor could not handle are resolved from their templates with
 * SrlEntrySelector and DefaultEntityInfoExtractor.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdMissingDynamicArgumentException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.SingleStaticArg;
import com.quarilix.template.engine.provider.NdAbstractSrlEntitiesProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

public class NdPromSrlEntitiesProvider
  extends NdAbstractSrlEntitiesProvider implements NdProviderValuesCacher
{
	/**
	 * describeType leaves this type name out, so an entity typed as void gets an empty
	 * description, which matches a target type only if that target is also empty.
	 */
	private static final String VOID_TYPE = "void";
	
	/**
	 * These prefixes build array and association descriptions; for example a fixed array of
	 * dimension 2 of String is described as "fixed array of 2 String", and that string is then
	 * compared with the target type.
	 */
	private static final String FIXED_PREFIX = "fixed ";
	private static final String ARRAY_PREFIX = "array of ";
	private static final String ASSOCIATION_FROM_PREFIX = "association from ";
	private static final String ASSOCIATION_TO_SEPARATOR = " to ";
	
	/**
	 * When this argument is true, entities reachable from the current instantiation are added, and
	 * the cache key also gets the instantiation GUID and element path.
	 */
	public static final String ARG_INCLUDE_LOCAL_ENTITIES = "include-local-entities";
	/**
	 * Joins a parent name to a child name in EntityInfo.getQualifiedName.
	 */
	private static final String PATH_SEPARATOR = MessageTable.getMessage(40);
	
	/**
	 * Holds descriptors only for the two arguments this class adds; getDescriptor falls back to
	 * the superclass for all other names.
	 */
	private static NdHashMap 
		ARG_DESCRIPTORS = new NdHashMap(11, 1.0f);
	
	static
	{
		ARG_DESCRIPTORS.put("subproject", new  NdProviderArgDescriptor
			(NdProviderArgDescriptor.SINGLE_VALUE, false));
		ARG_DESCRIPTORS.put(ARG_INCLUDE_LOCAL_ENTITIES, new NdProviderArgDescriptor
			(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}
	
	/**
	 * Set from the include-local-entities argument; read by addCacheArgs and
	 * getAllowedInstantiationValues.
	 */
	private boolean includeLocalEntities;
	/**
	 * Each NotAvailable flag and its reason are recorded by setArgs when an argument arrives with
	 * no usable value; checkDynamicArguments turns them into missing-argument reports.
	 */
	private boolean includeLocalEntitiesNotAvailable;
	private NdTemplateException includeLocalEntitiesNotAvailableReason;
	private String subproject;
	private boolean subprojectNotAvailable;
	private NdTemplateException subprojectNotAvailableReason;
	/**
	 * Null means no type restriction, so matchesTargetType accepts every entity.
	 */
	private String targetType;
	private boolean targetTypeNotAvailable;
	private NdTemplateException targetTypeNotAvailableReason;
	/**
	 * Looked up from bomSupport only when targetType is set; while it is null, isAssignableFrom
	 * accepts only exact type-name matches.
	 */
	private NdExternalClass targetClass;
	/**
	 * Assigned during extraction before any type lookup; lookupPromClass and isAssignableFrom
	 * depend on it.
	 */
	private NdPromBomSupport bomSupport;
	/**
	 * Collects names across all extraction steps of one call; created by reset, so calling
	 * getAllowedInstantiationValues without a prior reset has no vector to add to.
	 */
	private Vector entityNames;

	/**
	 * Local descriptors take precedence; a name absent from ARG_DESCRIPTORS is passed to the
	 * superclass, which decides whether it is known.
	 */
	public NdProviderArgDescriptor getDescriptor(String name)
		throws NdTemplateException
	{
		NdProviderArgDescriptor descriptor =
			(NdProviderArgDescriptor)ARG_DESCRIPTORS.get(name);
		if (descriptor == null)
		{
			descriptor = super.getDescriptor(name);
		}
		return descriptor;
	}
	
    /**
     * Clears every per-use field so that values from an earlier instantiation cannot leak into the
     * next cache key or result.
     */
    public void reset(NdProviderContext ctx)
    {
    	super.reset(ctx);
		subproject = null;
		subprojectNotAvailable = false;
		subprojectNotAvailableReason = null;
		targetClass = null;
		targetType = null;
		targetTypeNotAvailable = false;
		targetTypeNotAvailableReason = null;
		includeLocalEntities = false;
		includeLocalEntitiesNotAvailable = false;
		includeLocalEntitiesNotAvailableReason = null;
		bomSupport = null;
		entityNames = new Vector();
    }
    
	/**
	 * Dispatches each argument by name; names not listed here are ignored. For ruleset,
	 * subproject, type and include-local-entities, both null and empty values count as missing.
	 * For the boolean include-* arguments only null counts, and an empty string goes through
	 * Boolean.valueOf and becomes false.
	 */
	public void setArgs(NdProviderContext ndProviderContext, NdProviderStaticArg[] args)
		throws NdTemplateException
	{	
		for (int i = 0; i < args.length; ++i)
		{
			String name = args[i].getName();
			String value = args[i].getValue();
			boolean notAvailable = args[i].isNotAvailable();
			if (name.equals("ruleset"))
			{
				if (value == null || value.length() == 0)
				{
					setRulesetNotAvailable(notAvailable);
					setRulesetNotAvailableReason(args[i].getNotAvailableReason());
				}
				else
				{
					setRuleset(value);
				}
			}
			else if (name.equals("include-parameters"))
			{
				if (value != null)
				{
					// Boolean.valueOf yields true only for "true" in any letter case; any other
					// text, including "yes", gives false.
					setIncludeParameters(Boolean.valueOf(value));
				}
				else
				{
					setIncludeParametersNotAvailable(args[i].isNotAvailable());
					setIncludeParametersNotAvailableReason(args[i].getNotAvailableReason());
				}
			}
			else if (name.equals("include-objects"))
			{
				if (value != null)
				{
					setIncludeObjects(Boolean.valueOf(value));
				}
				else
				{
					setIncludeObjectsNotAvailable(notAvailable);
					setIncludeObjectsNotAvailableReason(args[i].getNotAvailableReason());
				}
			}
			else if (name.equals("include-patterns"))
			{
				if (value != null)
				{
					setIncludePatterns(Boolean.valueOf(value));
				}
				else
				{
					setIncludePatternsNotAvailable(notAvailable);
					setIncludePatternsNotAvailableReason(args[i].getNotAvailableReason());
				}
			}
			else if (name.equals("include-variables"))
			{
				if (value != null)
				{
					setIncludeVariables(Boolean.valueOf(value));
				}
				else
				{
					setIncludeVariablesNotAvailable(notAvailable);
					setIncludeVariablesNotAvailableReason(args[i].getNotAvailableReason());
				}
			}
			else if (name.equals("include-reasoncode-list"))
			{
				if (value != null)
				{
					setIncludeReasonCodeLists(Boolean.valueOf(value));
				}
				else
				{
					setIncludeReasonCodeListsNotAvailable(args[i].isNotAvailable());
					setIncludeReasonCodeListsNotAvailableReason(args[i].getNotAvailableReason());
				}
			}
			else if (name.equals("subproject"))
			{
				if (value == null || value.length() == 0)
				{
					// The flag copies the argument's own not-available state, so an empty but
					// available subproject leaves no error to report and subproject stays null.
					subprojectNotAvailable = notAvailable;
					subprojectNotAvailableReason = args[i].getNotAvailableReason();
				}
				else
				{
					subproject = value;
				}
			}
			else if (name.equals("type"))
			{
				if (value == null || value.length() == 0)
				{
					targetTypeNotAvailable = notAvailable;
					targetTypeNotAvailableReason = args[i].getNotAvailableReason();
				}
				else
				{
					targetType = value;
				}
			}
			else if (name.equals(ARG_INCLUDE_LOCAL_ENTITIES))
			{
				if (value == null || value.length() == 0)
				{
					includeLocalEntitiesNotAvailable = notAvailable;
					includeLocalEntitiesNotAvailableReason = args[i].getNotAvailableReason();
				}
				else
				{
					// Same Boolean.valueOf rule: text other than "true" in any case leaves local
					// entities excluded.
					includeLocalEntities = Boolean.valueOf(value).booleanValue();
				}
			}
		}
	}
	
	/**
	 * @see com.quarilix.template.engine.NdProviderValuesCacher#getValuesCacheKey(NdProviderContext, NdProviderStaticArg[])
	 */
	public NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext ndProviderContext, NdProviderStaticArg[] originalArgs)
		throws NdTemplateException
	{
		// The key is built from fields, so the arguments must be parsed first; as a side effect
		// this call overwrites the provider's argument state.
		setArgs(ndProviderContext, originalArgs);
		return createValuesCacheKey(ndProviderContext);
	}
	
	/**
	 * Create an NdProviderValuesCacheKey to identify the arguments accepted by this provider.
	 * 
	 * @param ctx the current NdProviderContext
	 * 
	 * @return an NdProviderValuesCacheKey containing the provider arguments
	 */
	private NdProviderValuesCacheKey createValuesCacheKey(NdProviderContext ctx)
	{
		// Collects the arguments in the fixed order defined by addCacheArgs and wraps them with
		// this class so that different provider classes do not share keys.
		Vector cacheArgs = new Vector();
		addCacheArgs(ctx, cacheArgs);
		
		NdProviderStaticArg[] staticArgs = new NdProviderStaticArg[cacheArgs.size()];
		cacheArgs.copyInto(staticArgs);
		
		return new NdProviderValuesCacheKey(getClass(), staticArgs, false);
	}
	
	/**
	 * Add the arguments which describe this provider to the Vector
	 * of existing NdProviderStaticArg instances. The order in which
	 * the arguments are added must stay the same between executions
	 * of the same template, otherwise it will not match a cached key.
	 * 
	 * @param ctx the current NdProviderContext
	 * @param args an existing Vector of NdProviderStaticArg instances
	 */
	protected void addCacheArgs(NdProviderContext ctx, Vector args)
	{
		// Null values (no ruleset, subproject or type) are stored as they are, so they still
		// occupy their slot and keep the argument positions aligned.
		args.addElement(new NdProviderStaticSingleArg("ruleset", getRuleset()));
		args.addElement(new NdProviderStaticSingleArg("include-parameters", String.valueOf(getIncludeParameters())));
		args.addElement(new NdProviderStaticSingleArg("include-objects", String.valueOf(getIncludeObjects())));
		args.addElement(new NdProviderStaticSingleArg("include-patterns", String.valueOf(getIncludePatterns())));
		args.addElement(new NdProviderStaticSingleArg("include-variables", String.valueOf(getIncludeVariables())));
		args.addElement(new NdProviderStaticSingleArg("include-reasoncode-list", String.valueOf(getIncludeReasonCodeLists())));
		args.addElement(new NdProviderStaticSingleArg("subproject", subproject));
		args.addElement(new NdProviderStaticSingleArg("type", targetType));
		args.addElement(new NdProviderStaticSingleArg(ARG_INCLUDE_LOCAL_ENTITIES, (includeLocalEntities ? "true-value" : "false-value")));
		NdInstantiationElement currentElement = ctx.getCurrentElement();
		// Without local entities the result depends only on the arguments, so different elements
		// can share one cached value.
		if (currentElement != null  && includeLocalEntities)
		{
			// Include the parent instantiation and path since this may vary for the same template and provider arguments
			args.addElement(new SingleStaticArg("guid", currentElement.getInstantiation().getRepositoryItemGUID()));
			args.addElement(new NdProviderStaticSingleArg("element-path", currentElement.getPath()));
		}
	}
	
	/**
	 * Returns the names of the matching SRL entities, using the provider values cache.
	 */
	public String[] getAllowedInstantiationValues(
			NdProviderContext ctx)
		throws NdTemplateException
	{
		// Checked before the cache lookup, so a missing dynamic argument is reported even when a
		// cached result exists.
		checkDynamicArguments(ctx);
		
		NdProviderValuesCache cache = ctx.getTemplateManager().getProviderValuesCache();
		NdProviderValuesCacheKey key = createValuesCacheKey(ctx);
		// On a hit nothing is extracted, so bomSupport, targetClass and entityNames keep the
		// values reset gave them.
		String[] values = (String[])cache.get(key);
		if (values != null)
		{
			return values;
		}

		NdPromProject currentProject = NdPromProviderUtil.getPromProject(ctx);
		// bomSupport must be assigned before lookupPromClass on the next line, which reads it.
		bomSupport = NdPromProviderUtil.getBomSupport(currentProject);
		targetClass = (targetType != null ? lookupPromClass(targetType) : null);
		NdRomSchemaSupport schemaSupport = null;
		NdPromItem[] unextractedItems = null;
		try
		{
			NdPromProject testProject = currentProject;
			// A subproject naming the current project's own location is treated as no subproject.
			if (subproject != null && !currentProject.getLocation().toString().equals(subproject))
			{
				testProject = NdPromProjectUtil.lookupSubProject(currentProject, subproject);
			}
			// If no project is resolved, nothing is extracted and the result becomes an empty
			// array, apart from any later additions.
			if (testProject != null)
			{
				NdRomSchemaManager schemaManager = testProject.getRomConnectionContext().getSchemaManager();
				schemaSupport = new NdRomSchemaSupport(schemaManager);
				NdPromDefaultEntityExtractor entityExtractor = new NdPromDefaultEntityExtractor(schemaSupport);
				// Asks the extractor to record items it cannot extract; they are read back after
				// extract and resolved through their templates further down.
				entityExtractor.reportUnextractedItems();
				// EntityFilter reads the include flags and ruleset name in its constructor, so
				// setArgs must already have run.
				entityExtractor.setFilter(new EntityFilter());
				NdPromEntity[] entities = entityExtractor.extract(testProject);
				unextractedItems = entityExtractor.getUnextractedItems();
				// Top-level objects, patterns and variables are considered only when they are not
				// inside a ruleset; ruleset members are added through addRulesetEntities, and only
				// for the ruleset named by the arguments.
				for (int i = 0; i < entities.length; ++i)
				{
					if (entities[i] instanceof NdPromSrlNamedObject)
					{
						NdPromSrlNamedObject namedObject = (NdPromSrlNamedObject)entities[i];
						if (namedObject.getContainingSrlRuleset() == null)
						{	// ignore objects in rulesets
							considerEntity(namedObject);
						}
					}
					else if (entities[i] instanceof NdPromSrlReasonCodeList)
					{	// only include reason code lists if no target type specified
						if (targetType == null)
						{
							NdPromSrlReasonCodeList srlReasonCodeList = (NdPromSrlReasonCodeList)entities[i];
							// Reason code lists have no type to compare, so they are added by name
							// directly, bypassing matchesTargetType.
							entityNames.addElement(srlReasonCodeList.getName());
						}
					}
					else if (entities[i] instanceof NdPromSrlPattern)
					{
						NdPromSrlPattern srlPattern = (NdPromSrlPattern)entities[i];
						if (srlPattern.getContainingSrlRuleset() == null)
						{	// ignore objects in rulesets
							considerEntity(srlPattern);
						}
					}
					else if (entities[i] instanceof NdPromSrlVariable)
					{
						NdPromSrlVariable srlVariable = (NdPromSrlVariable)entities[i];
						if (srlVariable.getContainingSrlRuleset() == null)
						{	// ignore variables in rulesets
							considerEntity(srlVariable);
						}
					}
					else if (entities[i] instanceof NdPromSrlRuleset)
					{
						NdPromSrlRuleset srlRuleset = (NdPromSrlRuleset)entities[i];
						// With no ruleset argument, getRuleset returns null and equals(null) is
						// false, so no ruleset is expanded here.
						if (srlRuleset.getName().equals(getRuleset()))
						{	// need function parameter
							addRulesetEntities(srlRuleset);
						}
					}
				}
				
				if (includeLocalEntities)
				{
					try
					{
						// Runs after the project entities, so local names are appended after them;
						// a name found both ways appears twice.
						addCurrentElementEntities(ctx);
					}
					catch (NdPromResolvedEntityException e)
					{	// ignored, no local entities are added
					}
				}
			}
			
			// Copy the collected names into an array
			values = new String[entityNames.size()];
			entityNames.copyInto(values);
		}
		catch (NdRomException e)
		{
			// A repository failure aborts the call, and nothing is cached for this key.
			throw new NdMissingAllowedValuesException(ctx.getCurrentElement(), e);
		}
		
		// Null when no project was resolved, because the extractor was never created.
		if (unextractedItems != null)
		{	// resolve each unextracted item through its template and report the SRL items it contains
			ItemTemplateResolver resolver = new ItemTemplateResolver(ctx.getTemplateManager());
			SrlEntrySelector selector = new SrlEntrySelector(getRuleset(), getIncludeObjects(),
				getIncludePatterns(), getIncludeVariables());
			EntityInfoProvider extractor = createEntityInfoExtractor();
			// Each item's names are appended in order; for example 3 existing values plus 2
			// resolved names give a new array of 5 with the resolved names last.
			for (int i = 0; i < unextractedItems.length; ++i)
			{
				try
				{
					String[] moreValues = resolver.resolveItems(unextractedItems[i], schemaSupport, selector, extractor);
					String[] allValues = new String[values.length + moreValues.length];
					System.arraycopy(values, 0, allValues, 0, values.length);
					System.arraycopy(moreValues, 0, allValues, values.length, moreValues.length);
					values = allValues;
				}
				catch (RuntimeException e)
				{
					// Runtime exceptions are rethrown so that the broad catch below skips only
					// checked failures of a single item.
					throw e;
				}
				catch (Exception e)
				{	// ignore any problems, just move onto next item
				}
			}
		}
		
		// Stored under the key built before extraction, which reflects the same argument state.
		cache.put(key, values);
		return values;
	}
	
	/**
	 * Looks up an NdPromClass given its name.
	 * 
	 * @param name the name must be supplied
	 * 
	 * @return an NdPromClass object
	 */
	protected NdPromClass lookupPromClass(String name)
	{
		// Requires bomSupport to be set; getAllowedInstantiationValues assigns it just before
		// calling this method.
		return bomSupport.getBomClass(name);
	}

	/**
	 * Creates an entity extractor that is responsible for extracting
	 * information from an entity.
	 * 
	 * @return an EntityInfoProvider
	 */
	protected EntityInfoProvider createEntityInfoExtractor()
	{
		// Subclasses can override this factory to change how names and types are read from
		// resolved template definitions.
		return new DefaultEntityInfoExtractor();
	}
	
	/**
	 * Each flagged argument is reported through missingDynamicArgument in a fixed order. The type
	 * argument is reported only if no type value was also supplied.
	 */
	private void checkDynamicArguments(NdProviderContext ctx)
		throws NdMissingDynamicArgumentException
	{
		if (subprojectNotAvailable)
		{
			missingDynamicArgument("subproject", ctx, subprojectNotAvailableReason);
		}
		if (getIncludeObjectsNotAvailable())
		{
			missingDynamicArgument("include-objects", ctx, getIncludeObjectsNotAvailableReason());
		}
		if (getIncludePatternsNotAvailable())
		{
			missingDynamicArgument("include-patterns", ctx, getIncludePatternsNotAvailableReason());
		}
		if (getIncludeVariablesNotAvailable())
		{
			missingDynamicArgument("include-variables", ctx, getIncludeVariablesNotAvailableReason());
		}
		if (getIncludeReasonCodeListsNotAvailable())
		{
			missingDynamicArgument("include-reasoncode-list", ctx, getIncludeReasonCodeListsNotAvailableReason());
		}
		if (getRulesetNotAvailable())
		{
			missingDynamicArgument("ruleset", ctx, getRulesetNotAvailableReason());
		}
		if (targetType == null && targetTypeNotAvailable)
		{
			missingDynamicArgument("type", ctx, targetTypeNotAvailableReason);
		}
		if (includeLocalEntitiesNotAvailable)
		{
			missingDynamicArgument(ARG_INCLUDE_LOCAL_ENTITIES, ctx, includeLocalEntitiesNotAvailableReason);
		}
	}
	
	/**
	 * Creates an entity info object from an SRL entity or an external property.
	 */
	protected EntityInfo createEntityInfo(EntityInfo parent, Object entity)
	{
		// Names come from NdPromNamed, and only SRL variables count as writable. Type names come
		// from typed SRL entities. An external property overrides all three, and is writable when
		// it has a write method.
		String name = null;
		String typeName = null;
		boolean writable = false;
		if (entity instanceof NdPromNamed)
		{
			name = ((NdPromNamed)entity).getName();
			writable = entity instanceof NdPromSrlVariable;
		}
		if (entity instanceof NdPromSrlTypedEntity)
		{
			typeName = NdPromSrlGenericTypeContentUtil.convertToString(((NdPromSrlTypedEntity)entity).getSrlGenericType());
		}
		if (entity instanceof NdExternalProperty)
		{
			NdExternalProperty property = (NdExternalProperty)entity;
			typeName = PropertyTypeNames.getTypeName(property.getPropertyType());
			name = property.getName();
			writable = property.getWriteMethod() != null;
		}
		if (name != null && typeName != null)
		{
			return new EntityInfo(parent, name, typeName, writable);
		}
		// Reached when either the name or the type could not be determined, so the caller gets an
		// exception rather than a partial EntityInfo.
		throw new RuntimeException(new StringBuffer().append("Unable to find name or type of ").append(entity).toString());
	}
	
	/**
	 * An entity info object holds the name, type and writability of an entity and its parent.
	 */
	protected class EntityInfo
	{
	    private String  name;
	    private String  typeName;
	    private boolean writable;
	    /**
	     * Null for a top-level entity; otherwise the chain of parents forms the qualified name.
	     */
	    private EntityInfo parent;
	    
	    EntityInfo(EntityInfo parent, String name, String typeName, boolean writable)
	    {
	        super();
	        this.parent = parent;
	        this.name = name;
	        this.typeName = typeName;
	        this.writable = writable;
	    }
	    
	    /**
	     * Built recursively from the root down; for example, a child "b" whose parent is "a"
	     * yields "a", then PATH_SEPARATOR, then "b".
	     */
	    String getQualifiedName()
	    {
	        StringBuffer buffer = new StringBuffer();
	        if (this.parent != null)
	        {
	            buffer.append(parent.getQualifiedName());
	            buffer.append(PATH_SEPARATOR);
	        }
	        buffer.append(this.name);
	        return buffer.toString();
	    }
	    
	    String getTypeName()
	    {
	        return this.typeName;
	    }
	    
	    boolean isWritable()
	    {
	        return this.writable;
	    }
	}
	
	/**
	 * Filter used to ensure only those SRL entities which match the
	 * given parameters are extracted.
	 */
	private class EntityFilter implements NdPromEntityFilter
	{
		private NdPromEntityFilter objectFilter;
		private NdPromEntityFilter reasonCodeListFilter;
		private NdPromEntityFilter patternFilter;
		private NdPromEntityFilter variableFilter;
		private NdPromEntityFilter rulesetFilter;
		
		/**
		 * Each category filter is chosen once, from the provider's state at construction: either a
		 * real test or the shared filter that rejects everything.
		 */
		EntityFilter()
		{
			NdPromEntityFilter excludeAll = new NdPromEntityFilter()
			{
				public boolean isEntityIncluded(NdPromEntity entity)
				{
					return false;
				}
			};
			// Objects are matched by comparing the entity's raw type code, whereas the other
			// categories use NdPromSchemaTypeFilter.
			objectFilter = (getIncludeObjects() ? new NdPromEntityFilter()
			{
				public boolean isEntityIncluded(NdPromEntity entity)
				{
					return entity.getType() == 13;
				}
			} : excludeAll);
			reasonCodeListFilter = (getIncludeReasonCodeLists() ? new NdPromSchemaTypeFilter(
				34, null) : excludeAll);
			patternFilter = (getIncludePatterns() ? new NdPromSchemaTypeFilter(
				14, null) : excludeAll);
			variableFilter = (getIncludeVariables() ? new NdPromSchemaTypeFilter(
				17, null) : excludeAll);
			String rulesetName = getRuleset();
			// Rulesets are extracted only when a ruleset name was given, so the main loop can find
			// that ruleset and add its members.
			rulesetFilter = (rulesetName == null || rulesetName.length() == 0 ?
				excludeAll : new NdPromSchemaTypeFilter(16, null));
		}
		
		/**
		 * An entity is extracted if any category accepts it; evaluation stops at the first filter
		 * that returns true.
		 */
		public boolean isEntityIncluded(NdPromEntity entity)
			throws NdRomException
		{
			return objectFilter.isEntityIncluded(entity) ||
				reasonCodeListFilter.isEntityIncluded(entity) ||
				patternFilter.isEntityIncluded(entity) ||
				variableFilter.isEntityIncluded(entity) ||
				rulesetFilter.isEntityIncluded(entity);	// this will pick up the ruleset itself
		}
	}
	
	/**
	 * Adds entities visible from the element being instantiated, based on the repository entity
	 * its instantiation resolves to.
	 */
	private void addCurrentElementEntities(NdProviderContext ctx)
		throws NdRomException, NdTemplateException
	{
		NdInstantiationElement currentElement = ctx.getCurrentElement();
		if (currentElement != null)
		{
			NdPromEntity resolvedEntity =
				((NdPromInstance)currentElement.getInstantiation())
					.getResolvedEntity();
			// The named ruleset was already expanded by the main loop; adding it again would
			// duplicate its names.
			if (resolvedEntity instanceof NdPromNamed
				&& ((NdPromNamed)resolvedEntity).getName().equals(getRuleset()))
			{	// already dealt with it
				return;
			}

			// A group resolves to a group item only if that item's instantiation element is the
			// current element or one of its ancestors.
			if (resolvedEntity instanceof NdPromGroup)
			{	// may need to step in a bit to find which entity is being instantiated
				NdPromGroupItem[] groupItems =
					((NdPromGroup)resolvedEntity).getGroupItems();
				
				// Find the particular entity being instantiated
				Vector instantiationElements = new Vector();
				// Collects the current element and all of its ancestors, so that any level of
				// nesting can identify the group item.
				NdInstantiationElement ie = currentElement;
				while (ie != null)
				{
					instantiationElements.addElement(ie);
					ie = ie.getParent();
				}
				for (int i = 0; i < groupItems.length; ++i)
				{
					if (groupItems[i] instanceof NdPromSrlFunctional
						|| groupItems[i] instanceof NdPromFlowRuleflow)
					{
						NdInstantiationElement ie2 =
							PromContentUtils.findInstantiationElement(
								(NdPromEntity)groupItems[i]);
						// The first matching item wins; if none matches, resolvedEntity stays the
						// group and none of the branches below adds anything.
						if (instantiationElements.contains(ie2))
						{	// This is the one
							resolvedEntity = (NdPromEntity)groupItems[i];
							break;
						}
					}
				}
			}
			
			// Rulesets add their parameters and members, functions only their parameters, and
			// ruleflows their variables, the last only when variables are included.
			if (resolvedEntity instanceof NdPromSrlRuleset)
			{	// entity itself and any parameters
				addRulesetEntities((NdPromSrlRuleset)resolvedEntity);
			}
			else if (resolvedEntity instanceof NdPromSrlFunctional)
			{	// if included then any parameters
				addFunctionalEntities((NdPromSrlFunctional)resolvedEntity);
			}
			else if (getIncludeVariables() && resolvedEntity instanceof NdPromFlowRuleflow)
			{	// need to search flow and flow variables
				addRuleflowVariables((NdPromFlowRuleflow)resolvedEntity, currentElement);
			}
		}
	}
	
	private void addRuleflowVariables(NdPromFlowRuleflow ruleflow, NdInstantiationElement currentElement)
		throws NdTemplateException
	{
		// Gathers the structured templates of the current element and its ancestors; loop
		// variables count only if the loop came from one of these templates.
		Vector enclosingTemplates = new Vector();
		NdInstantiationElement ie = currentElement;
		while (ie != null)
		{
			NdTemplate template = ie.getTemplate();
			if (template instanceof NdStructuredTemplate)
			{
				enclosingTemplates.addElement(template);
			}
			ie = ie.getParent();
		}
		
		// Variables declared on the ruleflow itself are added without the template check; only
		// loop variables are filtered by origin.
		NdPromFlowVariable[] variables = ruleflow.getFlowVariables();
		addFlowVariables(variables);
		NdPromFlowFlowItem[] flowItems = ruleflow.getFlowFlow().getFlowFlowItems();
		for (int i = 0; i < flowItems.length; ++i)
		{
			addFlowNodeVariables(flowItems[i], enclosingTemplates);
		}
	}
	
	/**
	 * Walks the flow tree depth first. Loop variables are added before the loop's children are
	 * visited. Nodes that are not flow items are not descended into.
	 */
	private void addFlowNodeVariables(NdPromEntityNode entityNode, Vector enclosingTemplates)
		throws NdTemplateException
	{
		if (entityNode instanceof NdPromFlowLoop && isReferencedFlowItem((NdPromFlowLoop)entityNode, enclosingTemplates))
		{
			addFlowVariables(((NdPromFlowLoop)entityNode).getFlowVariables());
		}
		
		if (entityNode instanceof NdPromFlowFlowItem)
		{
			NdPromEntityNode[] children = entityNode.getChildren();
			if (children != null && children.length > 0)
			{
				for (int i = 0; i < children.length; ++i)
				{
					addFlowNodeVariables(children[i], enclosingTemplates);
				}
			}
		}
	}
	
	/*
	 * Check to see if the flow item is derived from any of the templates involved with this
	 * provider.
	 */
	private boolean isReferencedFlowItem(NdPromFlowFlowItem item, Vector enclosingTemplates)
	{
		// A flow item counts as referenced only when it has an annotated content container whose
		// original element appears in one of the enclosing templates.
		if (item instanceof AbstractPromEntity)
		{
			AbstractPromEntity existingContent = (AbstractPromEntity)item;
			if (existingContent.getContentContainer() != null
				&& existingContent.getContentContainer().isAnnotatedNode()
				&& isElementInTemplates(enclosingTemplates,
					existingContent.getContentContainer().getOriginalContentElement()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks to see whether the given element appears in any of the supplied templates.
	 */
	private boolean isElementInTemplates(Vector templates, NdContentElement element)
	{
		// For each template, every named content in all sections is gathered recursively, and then
		// the element is searched for with Vector.contains, which compares with equals.
		final int size = templates.size();
		for (int i = 0; i < size; ++i)
		{
			NdStructuredTemplate template = (NdStructuredTemplate)templates.elementAt(i);
			
			NdContentSection[] sections = template.getContentSections();
			Vector namedContents = new Vector();
			for (int j = 0; j < sections.length; ++j)
			{
				NdContentElement[] elements = sections[j].getElements();
				for (int k = 0; k < elements.length; ++k)
				{
					if (elements[k] instanceof NdNamedContent)
					{
						collectNamedContents((NdNamedContent)elements[k], namedContents);
					}
				}
			}
			
			if (namedContents.contains(element))
			{	// This is the original template
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Recursively collects all named content instances
	 * together in a Vector.
	 */
	private void collectNamedContents(NdNamedContent namedContent, Vector namedContents)
	{
		// The node is added before its children, so nested named contents are found at any depth.
		namedContents.addElement(namedContent);
		NdContentElement[] elements = namedContent.getElements();
		for (int i = 0; i < elements.length; ++i)
		{
			if (elements[i] instanceof NdNamedContent)
			{
				collectNamedContents((NdNamedContent)elements[i], namedContents);
			}
		}
	}
	
	private void addFlowVariables(NdPromFlowVariable[] variables)
		throws NdTemplateException
	{
		// Null and empty arrays are accepted and add nothing, since flows and loops may declare no
		// variables.
		if (variables == null || variables.length == 0)
		{
			return;
		}
		
		for (int i = 0; i < variables.length; ++i)
		{
			NdPromFlowVariable variable = variables[i];
			// Each variable's flow type is described and filtered by matchesTargetType like any
			// other entity.
			processEntity(variable, describeType(variable.getFlowType().getSrlGenericType()));
		}
	}
	
	private void addFunctionalEntities(
		NdPromSrlFunctional functional)
		throws NdRomException, NdTemplateException
	{
		NdPromSrlParameter[] parameters = functional.getSrlParameters();
		// Parameters are fetched regardless, but added only when include-parameters is set.
		if (getIncludeParameters())
		{
			for (int j = 0; j < parameters.length; ++j)
			{
				processEntity(parameters[j], describeType(parameters[j].getSrlGenericType()));
			}
		}
	}
	
	private void addRulesetEntities(
		NdPromSrlRuleset ruleset)
		throws NdRomException, NdTemplateException
	{
		// A ruleset contributes its parameters first, then its members.
		addFunctionalEntities(ruleset);
		
		// Don't forget any objects within the ruleset
		NdPromSrlRulesetItem[] rulesetItems =
			ruleset.getSrlRulesetItems();
		if (rulesetItems != null)
		{
			for (int j = 0; j < rulesetItems.length; ++j)
			{
				// Inside a ruleset, the include flags are checked here, because EntityFilter
				// admitted the ruleset as a whole and not its individual members.
				if (getIncludeObjects() && rulesetItems[j] instanceof NdPromSrlNamedObject)
				{
					considerEntity((NdPromSrlNamedObject)rulesetItems[j]);
				}
				else if (getIncludePatterns() && rulesetItems[j] instanceof NdPromSrlPattern)
				{
					considerEntity((NdPromSrlPattern)rulesetItems[j]);
				}
				else if (getIncludeVariables() && rulesetItems[j] instanceof NdPromSrlVariable)
				{
					considerEntity((NdPromSrlVariable)rulesetItems[j]);
				}
			}
		}
	}

	/**
	 * Finds SRL definitions in template content for items the entity extractor could not handle,
	 * using the same ruleset and include settings as the provider.
	 */
	private static class SrlEntrySelector implements DefinitionSource
	{
		private String rulesetName;
		private boolean includeObjects;
		private boolean includePatterns;
		private boolean includeVariables;
		
		SrlEntrySelector(String rulesetName, boolean includeObjects, boolean includePatterns,
			boolean includeVariables)
		{
			this.rulesetName = rulesetName;
			this.includeObjects = includeObjects;
			this.includePatterns = includePatterns;
			this.includeVariables = includeVariables;
		}
		
		public String getSectionName()
		{
			return "srl";
		}

		public ResolvedDefinition[] findDefinitions(NdContentContainer template)
		{
			NamedContentExtractor extractor = new NamedContentExtractor();
			// Searches for the initial tags descend into ruleset and function contents, so
			// definitions nested in them are also found.
			String[] recursiveTagNames = { "ruleset", "function" };
			Vector allTagNames = new Vector();
			if (includeObjects)
			{
				allTagNames.addElement("named-object");
			}
			if (includePatterns)
			{
				allTagNames.addElement("pattern");
			}
			if (includeVariables)
			{
				allTagNames.addElement("variable");
			}
			String[] initialTagNames = new String[allTagNames.size()];
			allTagNames.copyInto(initialTagNames);
			NdHashMap foundElementMap = extractor.findContentsByName(template, initialTagNames,
				recursiveTagNames);
			// Top-level definitions carry no ruleset name tag, so each becomes a one-element
			// definition.
			ResolvedDefinition[] results = appendEntries(foundElementMap, new ResolvedDefinition[0], null);
			// With a ruleset named, each ruleset in the template whose name tag matches is also
			// searched for its own members.
			if (rulesetName != null)
			{
				if (includeVariables)
				{
					// The parameter tag is added only after the top-level search, so parameters
					// are collected only from inside matching rulesets.
					allTagNames.addElement("parameter");
					initialTagNames = new String[allTagNames.size()];
					allTagNames.copyInto(initialTagNames);
				}
				Enumeration elements = extractor.findContentsByName(template,
					new String[] { "ruleset" }, null).elements();
				while (elements.hasMoreElements())
				{
					NdNamedContent[] rulesets = (NdNamedContent[])elements.nextElement();
					for (int i = 0; i < rulesets.length; ++i)
					{
						String[] startingTagNames = { "parameters", "ruleset-body" };
						// The name is looked for outside the parameters and body, so names of
						// nested members are not taken as the ruleset name.
						NdNamedContent[] nameTags = extractor.findNamedContentsExcluding(rulesets[i],
							"name", startingTagNames);
						if (nameTags.length != 0)
						{
							TextCollector collector = new TextCollector();
							try
							{
								nameTags[0].accept(collector);
							}
							catch (NdTemplateException e)
							{
								// ignored
							}
							// A name that contains a placeholder cannot be compared yet, so it is
							// accepted here and checked after resolution by isExcludedByRuleset.
							if (collector.isPlaceholderFound() || rulesetName.equals(collector.getText()))
							{
								foundElementMap = extractor.findContentsByName(rulesets[i], initialTagNames, null);
								results = appendEntries(foundElementMap, results, nameTags[0]);
							}
						}
					}
				}
			}
			return results;
		}

		/**
		 * Ruleset members become two-element definitions (ruleset name tag, content); others
		 * become one-element definitions. If nothing new was found, the existing array itself is
		 * returned. Otherwise, for example, 2 existing and 3 new give 5 entries with the new ones
		 * last.
		 */
		private ResolvedDefinition[] appendEntries(NdHashMap newEntries, ResolvedDefinition[] existingEntries, NdNamedContent nameTag)
		{
			Vector defVector = new Vector();
			Enumeration elements = newEntries.elements();
			while (elements.hasMoreElements())
			{
				NdNamedContent[] contents = (NdNamedContent[])elements.nextElement();
				for (int i = 0; i < contents.length; ++i)
				{
					if (nameTag != null)
					{
						NdNamedContent[] arrayTags = new NdNamedContent[2];
						arrayTags[0] = nameTag;
						arrayTags[1] = contents[i];
						defVector.addElement(new ResolvedDefinition(arrayTags));
					}
					else
					{
						defVector.addElement(new ResolvedDefinition(contents[i]));
					}
				}
			}
			if (defVector.size() == 0)
			{
				return existingEntries;
			}
			else
			{
				ResolvedDefinition[] results = new ResolvedDefinition[existingEntries.length + defVector.size()];
				System.arraycopy(existingEntries, 0, results, 0, existingEntries.length);
				ResolvedDefinition[] createdEntries = new ResolvedDefinition[defVector.size()];
				defVector.copyInto(createdEntries);
				System.arraycopy(createdEntries, 0, results, existingEntries.length, createdEntries.length);
				return results;
			}
		}
		
		/**
		 * Combines only the class and ruleset name. Selectors that are equal have equal ruleset
		 * names, so they hash alike even though equals also compares the flags.
		 */
		public int hashCode()
		{
			int hash = getClass().hashCode();
			if (rulesetName != null)
			{
				hash += rulesetName.hashCode();
			}
			return hash;
		}
		
		public boolean equals(Object other)
		{
			if (other == this)
			{
				return true;
			}
			
			if (other instanceof SrlEntrySelector)
			{
				SrlEntrySelector otherSelector = (SrlEntrySelector)other;
				return NdBaseObject.areEqual(rulesetName, otherSelector.rulesetName) &&
					includeObjects == otherSelector.includeObjects &&
					includePatterns == otherSelector.includePatterns &&
					includeVariables == otherSelector.includeVariables;
			}
			
			return false;
		}

	}
	
	/**
	 * Used to extract information about a resolved definition
	 */
	protected class DefaultEntityInfoExtractor implements EntityInfoProvider
	{
		/**
		 * Returns null for a definition outside the required ruleset or whose type does not match,
		 * and otherwise its name, which may also be null when no name tag exists.
		 */
		public String getEntityInfo(ResolvedDefinition definition,
			PlaceholderResolver resolver) throws NdTemplateException
		{
			if (isExcludedByRuleset(definition, resolver))
			{	// not in required ruleset
				return null;
			}
			NdNamedContent content = getLastContent(definition);
			boolean selected;
			if (targetType == null)
			{	// in this case we don't care about the type
				selected = true;
			}
			else
			{
				String typeStr = getTypeValue(content, resolver);
				selected = matchesTargetType(typeStr);
			}
			
			String name = null;
			if (selected)
			{
				name = getNameValue(content, resolver);
			}
			return name;
		}
		
		/**
		 * Only two-element definitions come from rulesets; they are excluded when the resolved
		 * text of the ruleset name tag differs from the requested ruleset. This also covers names
		 * accepted earlier because they contained a placeholder.
		 */
		protected boolean isExcludedByRuleset(ResolvedDefinition definition, PlaceholderResolver resolver)
		{
			String rulesetName = getRuleset();
			int tagCount = definition.getElementCount();
			return rulesetName != null && tagCount == 2 &&
				!rulesetName.equals(resolver.extractText(
					(NdNamedContent)definition.getElementAt(0)));
		}
		
		/**
		 * The last element is always the entity's own content; in two-element definitions, the
		 * first is the ruleset name tag.
		 */
		protected NdNamedContent getLastContent(ResolvedDefinition definition)
		{
			return (NdNamedContent)definition.getElementAt(definition.getElementCount() - 1);
		}
		
		protected String getNameValue(NdNamedContent content, PlaceholderResolver resolver)
		{
			String name;
			// Takes the first name tag when several are present.
			NdNamedContent[] nameTags = resolver.findNamedContents(content, "name");
			if (nameTags.length != 0)
			{
				name = resolver.extractText(nameTags[0]);
			}
			else
			{
				name = null;
			}
			return name;
		}
		
		/**
		 * Order of precedence: a plain type tag outside array and association content, then the
		 * first array specification, then the first association specification. A parsing failure
		 * returns null, which never matches a set target type.
		 */
		protected String getTypeValue(NdContentElement contentElement, NamedContentExtractor extractor)
		{
			String typeStr = null;
			String[] omittedTags = { "array", "association" };
			try
			{
				NdNamedContent[] typeTags = extractor.findNamedContentsExcluding(contentElement, "type", omittedTags);
				if (typeTags.length != 0)
				{
					typeStr = extractor.extractText(typeTags[0]);
				}
				else
				{
					NdNamedContent[] arrayTags = extractor.findNamedContents(contentElement, "array");
					if (arrayTags.length != 0)
					{
						typeStr = ContentTypeSpecs.formatSpec(arrayTags[0]);
					}
					else
					{
						NdNamedContent[] assTags = extractor.findNamedContents(contentElement, "association");
						if (assTags.length != 0)
						{
							typeStr = ContentTypeSpecs.formatSpec(assTags[0]);
						}
					}
				}
			}
			catch (NdTypeParsingException e)
			{
				// ignored, no type is returned
			}
			return typeStr;
		}
	}
	
	/**
	 * Acknowledges an entity name for including in the provider.
	 * 
	 * @param name the name to be included
	 */
	protected void addEntityName(String name)
	{
		// Subclasses can override this to filter or transform names before they are collected.
		entityNames.addElement(name);
	}
	
	private void considerEntity(
		NdPromSrlTypedEntity promEntity)
		throws NdTemplateException
	{
		// Describes the entity's declared SRL type so it can be compared with the target type.
		processEntity(promEntity, describeType(promEntity.getSrlGenericType()));
	}
	
	/**
	 * Adds the name of the entity if its type matches the target type.
	 * 
	 * @param promEntity the entity to be tested
	 * @param typeDescription the type of the entity to be tested
	 */
	protected void processEntity(NdPromNamed promEntity, String typeDescription) throws NdTemplateException
	{
		// The comparison uses the described type string, not the entity name.
		if (matchesTargetType(typeDescription))
		{
			addEntityName(promEntity.getName());
		}
	}

	/**
	 * Finds the target type imposed by the NdPromSrlEntitiesProvider.
	 * 
	 * @return the target type imposed by the NdPromSrlEntitiesProvider
	 */
	protected String getTargetType()
	{
		return targetType;
	}
	
	private boolean matchesTargetType(String type)
	{
		boolean selected = false;
		
		// Read through getTargetType so that a subclass override also changes matching.
		String targetType = getTargetType();
		if (targetType == null)
		{
			selected = true;
		}
		else
		{	// type must be assignable to the target type
			// With a target type set, an entity with no type description is rejected.
			selected = type != null && isAssignableFrom(type, targetType);
		}
		
		return selected;
	}

	/**
	 * Exact name equality always succeeds. Otherwise the class named by className must be found
	 * through bomSupport and be assignable to targetClass. The requiredClass argument is used only
	 * in the equality test.
	 */
	protected boolean isAssignableFrom(String className, String requiredClass)
	{
		boolean result = false;
		
		if (className.equals(requiredClass))
		{
			result = true;
		}
		else
		{
			if (targetClass != null)
			{
				NdPromClass bomClass = bomSupport.getBomClass(className);
				if (bomClass != null)
				{
					result = targetClass.isAssignableFrom(bomClass);
				}
			}
		}

		return result;
	}
	
	/**
	 * Recursively builds the type strings compared in matchesTargetType; for example, an
	 * association from A to B gives "association from A to B". An unrecognized kind of generic
	 * type gives an empty string.
	 */
	private String describeType(NdPromSrlGenericType genericType)
		throws NdTemplateException
	{
		StringBuffer buffer = new StringBuffer();
		if (genericType instanceof NdPromSrlType)
		{
			String typeName = ((NdPromSrlType)genericType).getName();
			if (typeName != null && !typeName.equals(VOID_TYPE))
			{
				buffer.append(typeName);
			}
		}
		else if (genericType instanceof NdPromSrlArray)
		{
			NdPromSrlArray srlArray = (NdPromSrlArray)genericType;
			if (srlArray.getFixed())
			{
				buffer.append(FIXED_PREFIX);
			}
			buffer.append(ARRAY_PREFIX);
			int dimension = srlArray.getDimension();
			// A dimension of zero or less is left out, giving for example "array of String".
			if (dimension > 0)
			{
				buffer.append(Integer.toString(dimension));
				buffer.append(' ');
			}
			buffer.append(describeType(srlArray.getSrlGenericType()));
		}
		else if (genericType instanceof NdPromSrlAssociation)
		{
			NdPromSrlAssociation association = (NdPromSrlAssociation)genericType;
			buffer.append(ASSOCIATION_FROM_PREFIX);
			buffer.append(describeType(association.getSrlAssociationFrom().getSrlGenericType()));
			buffer.append(ASSOCIATION_TO_SEPARATOR);
			buffer.append(describeType(association.getSrlAssociationTo().getSrlGenericType()));
		}
		
		return buffer.toString();
	}
	
	/**
	 * Orders the design arguments: subproject first, then the superclass arguments, then the
	 * mandatory include-local-entities boolean, which defaults to false.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
		throws NdTemplateException
	{
		NdDesignProviderArg[] allArgs = super.getArgumentDescriptors(ctx);
		Vector argVector = new Vector();
		NdDesignProviderSelectableArg subprojectArg =
			new NdDesignProviderSelectableArg("subproject");
		subprojectArg.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
		subprojectArg.setDescription(NdStrings.getString("SubProjectArgDescription"));
		// Starts with no choices and an empty default.
		subprojectArg.setChoices(new String[0]);
		subprojectArg.setDefaultValue("");
		argVector.addElement(subprojectArg);
		if (allArgs != null)
		{
			for (int i = 0; i < allArgs.length; ++i)
			{
				// Only the first superclass argument is checked; when it is the SRL entity
				// argument, it is marked as depending on subproject, since the entity list varies
				// with it.
				if (i == 0 && allArgs[0] instanceof NdDesignProviderSrlEntityArg)
				{	// the entity argument depends on the subproject argument
					NdDesignProviderSrlEntityArg srlArg = (NdDesignProviderSrlEntityArg)allArgs[0];
					srlArg.setDependentArgNames(new String[] { "subproject" });
				}
				argVector.addElement(allArgs[i]);
			}
		}
		NdDesignProviderBooleanArg includeRootArg =
			new NdDesignProviderBooleanArg(ARG_INCLUDE_LOCAL_ENTITIES, false);
		includeRootArg.setDisplayName(NdStrings.getString("IncludeLocalVariableArgDisplayName"));
		includeRootArg.setDescription(NdStrings.getString("IncludeLocalVariableArgDescription"));
		includeRootArg.setMandatory(true);
		argVector.addElement(includeRootArg);
		allArgs = new NdDesignProviderArg[argVector.size()];
		argVector.copyInto(allArgs);
		
		return allArgs;
	}
}
