/*
 * Supplies the entity names a placeholder may take, read from the "srl" section of a referenced
 * structured template. setArgs records the include flags, ruleset and template reference, hands
 * the template, ruleset and type arguments to the named-object, pattern and variable providers it
 * enables, and builds the list of entity kinds to search for. getAllowedInstantiationValues loads
 * the template on first use, resolves the section through the nearest instantiation of that same
 * template when the section is dynamic, and joins the names found outside rulesets with those
 * inside the selected ruleset. reset clears the state that setArgs sets only for arguments that
 * are present.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

/**
 * Template provider of dynamic arguments to allow selection of defined named objects, variables and patterns.
 * 
 * <h3>Arguments:</h3>
 * 
 * <ul type="disc">
 * <li><b>template</b> (String) Required. Reference to a structured template.</li>
 * <li><b>ruleset</b> (String) Name of a ruleset whose entities, including parameters, are listed as well.</li>
 * <li><b>type</b> (String) Passed on to the entity providers.</li>
 * <li><b>include-objects</b> (Boolean)</li>
 * <li><b>include-patterns</b> (Boolean)</li>
 * <li><b>include-variables</b> (Boolean) Includes variables and parameters.</li>
 * <li><b>include-reasoncode-list</b> (Boolean)</li>
 * </ul>
 * 
 * <p>For a template of the Decision Table Template family, the ruleset is the template's storage name.</p>
 * 
 * @see NdNamedObjectsProvider
 * @see NdPatternsProvider
 * @see NdVariablesProvider
 */
public class NdSrlEntitiesProvider
	extends NdAbstractSrlEntitiesProvider implements NdInnovatorConstants, DynamicEntityProvider
{
	/** The argument name (key) for supplying a template reference. */
	public static final String ARG_TEMPLATE = "template";

	/**
	 * One key shared by every instance of this class and handed out by getDeterminatorType.
	 */
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

	/**
	 * Holds a descriptor only for the template argument; getDescriptor sends every other name to
	 * the superclass.
	 */
	private static NdHashMap argDescriptors = new NdHashMap(11, 1.0f);

	static
	{
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Sub-providers are created on first need in setArgs and kept across resets;
	 * collectEntityNames uses each one only under the same include flag that caused setArgs to
	 * create it.
	 */
	private NdNamedObjectsProvider namedObjectsProvider;

	private NdPatternsProvider patternsProvider;

	private NdVariablesProvider variablesProvider;

	/**
	 * Set only from a non-empty template value, so it stays null when the argument is missing or
	 * empty, and loadTemplate then reports the argument as missing.
	 */
	private NdRepositoryItemReference templateRef;
	/**
	 * Kept even when its value is empty, because lookupTemplate receives the argument object
	 * itself.
	 */
	private NdProviderStaticArg templateArg;

	private NdStructuredTemplate template;

	/**
	 * Set only after a successful lookup, so a failed load is tried again on the next call; reset
	 * clears it to force a reload.
	 */
	private boolean templateLoaded;

	/**
	 * Entity kinds to search for, in the order named-object, pattern, variable, parameter, limited
	 * to the enabled includes.
	 */
	private String[] entityTypes;

	public NdProviderArgDescriptor getDescriptor(String argName)
	throws NdTemplateException
	{
		// The local table is checked first, so a local descriptor takes precedence over a
		// superclass descriptor of the same name.
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get(argName);

		if(descriptor == null)
			descriptor = super.getDescriptor(argName);

		return(descriptor);
	}

	public void reset(NdProviderContext context)
	{
		super.reset(context);

		// Clears the not-available markers so that an earlier argument set cannot trigger
		// missing-argument reports after the reset.
		setRulesetNotAvailable(false);
		setRulesetNotAvailableReason(null);
		setIncludeObjectsNotAvailable(false);
		setIncludeObjectsNotAvailableReason(null);
		setIncludeParametersNotAvailable(false);
		setIncludeParametersNotAvailableReason(null);
		setIncludePatternsNotAvailable(false);
		setIncludePatternsNotAvailableReason(null);
		setIncludeVariablesNotAvailable(false);
		setIncludeVariablesNotAvailableReason(null);

		templateRef = null;
		templateArg = null;
		template = null;
		templateLoaded = false;

		entityTypes = null;
	}

	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
	throws NdTemplateException
	{
		String name, value;

		// Collects only the ruleset, template and type arguments, which are forwarded unchanged to
		// each enabled sub-provider.
		Vector argSections = new Vector();

		for(int a = 0 ; a < args.length ; a++)
		{
			name = args[a].getName();
			value = args[a].getValue();

			if(name.equals("ruleset"))
			{
				argSections.addElement(args[a]);

				// A null or empty ruleset counts as unset; its not-available status and reason are
				// kept, and loadTemplate reports them only when no ruleset ends up set.
				if(value == null || value.length() == 0)
				{
					setRulesetNotAvailable(args[a].isNotAvailable());
					setRulesetNotAvailableReason(args[a].getNotAvailableReason());
				}
				else
				{
					setRuleset(value);
				}
			}
			else if(name.equals("include-objects"))
			{
				// A null value means the flag could not be supplied, so only its not-available
				// status is recorded; Boolean.valueOf yields true only for "true" in any letter
				// case, and false for any other string.
				if(value != null)
				{
					setIncludeObjects(Boolean.valueOf(value));
				}
				else
				{
					setIncludeObjectsNotAvailable(args[a].isNotAvailable());
					setIncludeObjectsNotAvailableReason(args[a].getNotAvailableReason());
				}
			}
			else if(name.equals("include-patterns"))
			{
				if(value != null)
				{
					setIncludePatterns(Boolean.valueOf(value));
				}
				else
				{
					setIncludePatternsNotAvailable(args[a].isNotAvailable());
					setIncludePatternsNotAvailableReason(args[a].getNotAvailableReason());
				}
			}
			else if(name.equals("include-variables"))
			{
				if(value != null)
				{
					setIncludeVariables(Boolean.valueOf(value));
				}
				else
				{
					setIncludeVariablesNotAvailable(args[a].isNotAvailable());
					setIncludeVariablesNotAvailableReason(args[a].getNotAvailableReason());
				}
			}
			else if(name.equals("include-reasoncode-list"))
			{
				if(value != null)
				{
					setIncludeReasonCodeLists(Boolean.valueOf(value));
				}
				else
				{
					setIncludeReasonCodeListsNotAvailable(args[a].isNotAvailable());
					setIncludeReasonCodeListsNotAvailableReason(args[a].getNotAvailableReason());
				}
			}
			else if(name.equals(ARG_TEMPLATE))
			{
				templateArg = args[a];

				if(value != null && value.length() != 0)
					templateRef = createRepositoryItemReference(context, value);

				argSections.addElement(args[a]);
			}
			else if(name.equals("type"))
			{
				argSections.addElement(args[a]);
			}
		}

		// The args variable is reused to hold the forwarded subset in a plain array.
		args = new NdProviderStaticArg[argSections.size()];

		argSections.copyInto(args);

		// The vector is reused to build entityTypes, and the order of the blocks below fixes the
		// order of that array.
		argSections = new Vector();

		if(getIncludeObjects())
		{
			if(namedObjectsProvider == null)
				namedObjectsProvider = new NdNamedObjectsProvider();

			// The reused sub-provider is reset before setArgs so it keeps no values from an
			// earlier argument set.
			namedObjectsProvider.reset(context);
			namedObjectsProvider.setArgs(context, args);

			argSections.addElement("named-object");
		}

		if(getIncludePatterns())
		{
			if(patternsProvider == null)
				patternsProvider = new NdPatternsProvider();

			patternsProvider.reset(context);
			patternsProvider.setArgs(context, args);

			argSections.addElement("pattern");
		}

		if(getIncludeVariables())
		{
			if(variablesProvider == null)
				variablesProvider = new NdVariablesProvider();

			variablesProvider.reset(context);
			variablesProvider.setArgs(context, args);

			argSections.addElement("variable");
			// One flag enables both variables and parameters; parameters are collected only inside
			// the selected ruleset, where collectParams is true.
			argSections.addElement("parameter");
		}

		entityTypes = new String[argSections.size()];

		argSections.copyInto(entityTypes);
	}

	private void loadTemplate(NdProviderContext context)
	throws NdTemplateException
	{
		// A null reference is reported through missingArgument before any lookup is attempted.
		if(getTemplateRef() == null)
			missingArgument(ARG_TEMPLATE, context);

		// A ruleset argument that is not available is reported as a missing dynamic argument.
		if(getRuleset() == null && getRulesetNotAvailable())
			missingDynamicArgument("ruleset", context, getRulesetNotAvailableReason());

		try {
			// The cast fails for a template that is not structured, and the ClassCastException
			// handler below turns that into a NotAStructuredTemplate error.
			template = (NdStructuredTemplate)context.lookupTemplate(getTemplateRef(), templateArg );
			if(template == null)
				throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate", TemplateLocationNames.describeReference(getTemplateRef(), context.getTemplateManager().getRepository())));
			templateLoaded = true;
		}
		catch(NdInvalidTemplateException ex)
		{
			// Invalid-template failures are wrapped so that callers see only NdTemplateException.
			throw new NdTemplateException(ex);
		}
		catch(ClassCastException ex)
		{
			throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate", TemplateLocationNames.describeReference(getTemplateRef(), context.getTemplateManager().getRepository())));
		}
	}
	
	/**
	 * @return Returns the templateRef.
	 */
	protected NdRepositoryItemReference getTemplateRef()
	{
		return templateRef;
	}

	public String[] getAllowedInstantiationValues(NdProviderContext context)
	throws NdTemplateException
	{
		if(!templateLoaded)
			loadTemplate(context);

		// Gets the template's "srl" section from the section cache that belongs to the template's
		// manager.
		DynamicContentSection dynamicSection = SectionCache.getInstance(template.getManager(), "srl").getSection(template, this);

		NdContentSection section = dynamicSection;

		if(dynamicSection.isDynamic())
		{
			NdInstantiationElement instEl;

			// Walks up from the current element to the nearest element (the element itself
			// included) whose template is this exact instance, compared by identity; the loop body
			// is empty on purpose.
			for(instEl = context.getCurrentElement() ; instEl != null && instEl.getTemplate() != template ; instEl = instEl.getParent())
			{
			}

			// With no matching instantiation the unresolved cached section stays in use.
			if(instEl != null)
			{
				// Resolve now, letting the filter drop content not needed for entity discovery.

				try
				{
					// The definitions filter keeps only the content that defines entity names and
					// types, so resolution skips the rest.
					section = instEl.resolveContentSection("srl", false, true, new NdSrlEntityDefinitionsContentFilter());
				}
				catch(NdRecursiveResolveException recursiveEx)
				{
					// Keep the unresolved section.
				}
				catch(NdTemplateResolveException ex)
				{
					// In the event of a failed resolve, extract the partially resolved section.

					section = ex.getContentSection();
				}
			}
		}

		// A null section, from the cache or from a partial resolve, gives an empty list before any
		// missing flag is reported.
		if(section == null)
			return(new String[0]);

		// Report dynamic arguments that are not available.
		if(getIncludeObjectsNotAvailable())
			this.missingDynamicArgument("include-objects", context, getIncludeObjectsNotAvailableReason());

		if(getIncludePatternsNotAvailable())
			this.missingDynamicArgument("include-patterns", context, getIncludePatternsNotAvailableReason());

		if(getIncludeVariablesNotAvailable())
			this.missingDynamicArgument("include-variables", context, getIncludeVariablesNotAvailableReason());

		if(getIncludeReasonCodeListsNotAvailable())
			this.missingDynamicArgument("include-reasoncode-list", context, getIncludeReasonCodeListsNotAvailableReason());
		
		
		NamedContentExtractor extractor = new NamedContentExtractor();

		// Ruleset and function content is skipped in this first pass, so entities inside a ruleset
		// appear only through the second pass below.
		String[] skipBelow = { "ruleset", "function" };

		NdHashMap entityMap = extractor.findContentsByName(section, entityTypes, skipBelow);

		// Parameters are left out at this level because collectParams is false.
		String[] entityNames = collectEntityNames(context, extractor, entityMap, false);

		// For this family the storage name replaces any ruleset argument, and the value stays set
		// until the next reset or setArgs.
		if("Decision Table Template".equals(template.getFamily())){
			setRuleset(template.getStorageName());
		}
		
		if(getRuleset() != null)
		{
			// Looks for the ruleset section whose "name" equals the ruleset.
			NdNamedContent rulesetContent = extractor.findSection(section, "ruleset", "name", getRuleset());
		
			// Passing null as the skip list searches the whole ruleset, nested content included.
			entityMap = extractor.findContentsByName(rulesetContent, entityTypes, null);

			String[] rulesetNames = collectEntityNames(context, extractor, entityMap, true);

			// Top-level names come first and ruleset names follow, with no duplicate removal;
			// three top-level names and two ruleset names give five entries.
			String[] allNames = new String[entityNames.length + rulesetNames.length];
			System.arraycopy(entityNames, 0, allNames, 0, entityNames.length);
			System.arraycopy(rulesetNames, 0, allNames, entityNames.length, rulesetNames.length);

			entityNames = allNames;
		}

		return(entityNames);
	}

	/**
	 * Builds a list in the fixed order objects, patterns, parameters, variables, and returns an
	 * empty array for a null map.
	 */
	private String[] collectEntityNames(NdProviderContext context, NamedContentExtractor extractor, NdHashMap entityMap, boolean collectParams)
	throws NdTemplateException
	{
		if(entityMap == null)
			return(new String[0]);

		NdNamedContent[] entityArray;

		String[] objectNames;

		if(getIncludeObjects())
		{
			entityArray = (NdNamedContent[])entityMap.get("named-object");
			objectNames = namedObjectsProvider.filterNames(context, extractor, entityArray);
		}
		else
		{
			objectNames = new String[0];
		}

		String[] patternNames;

		if(getIncludePatterns())
		{
			entityArray = (NdNamedContent[])entityMap.get("pattern");
			patternNames = patternsProvider.collectPatterns(context, extractor, entityArray);
		}
		else
		{
			patternNames = new String[0];
		}

		String[] paramNames;

		if(getIncludeVariables() && collectParams)
		{
			entityArray = (NdNamedContent[])entityMap.get("parameter");
			paramNames = variablesProvider.collectValues(context, extractor, entityArray);
		}
		else
		{
			paramNames = new String[0];
		}

		String[] varNames;

		if(getIncludeVariables())
		{
			entityArray = (NdNamedContent[])entityMap.get("variable");
			varNames = variablesProvider.collectValues(context, extractor, entityArray);
		}
		else
		{
			varNames = new String[0];
		}

		// For example, 2 objects, 1 pattern, 0 parameters and 3 variables give 6 entries, with the
		// variables at offsets 3 to 5.
		String[] entityNames = new String[objectNames.length + patternNames.length + paramNames.length + varNames.length ];

		int offset = 0;
		System.arraycopy(objectNames, 0, entityNames, offset, objectNames.length);
		offset += objectNames.length;
		System.arraycopy(patternNames, 0, entityNames, offset, patternNames.length);
		offset += patternNames.length;
		System.arraycopy(paramNames, 0, entityNames, offset, paramNames.length);
		offset += paramNames.length;
		System.arraycopy(varNames, 0, entityNames, offset, varNames.length);

		return(entityNames);
	}

	/**
	 * Reports whether a placeholder sits where an entity's name or type is defined. Under "name",
	 * the next named ancestor must be an entity kind or a ruleset. Under a type, array or
	 * association, the array, association, assoc-from and assoc-to wrappers are climbed first; a
	 * placeholder in a "type" inside an "array" inside a "variable" gives true.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{
		NdNamedContent enclosingEntity = getEnclosingNamedContent(placeholder);

		if(enclosingEntity == null)
			return(false);

		String name = enclosingEntity.getName();

		if(name.equals("name"))
		{
			enclosingEntity = getEnclosingNamedContent(enclosingEntity);

			if(enclosingEntity != null)
			{
				name = enclosingEntity.getName();

				if(name.equals("named-object") || name.equals("pattern") || name.equals("variable") || name.equals("parameter") || name.equals("ruleset"))
					return(true);
			}
		}
		else if(name.equals("type") || name.equals("array") || name.equals("association"))
		{
			do
			{
				enclosingEntity = getEnclosingNamedContent(enclosingEntity);

				if(enclosingEntity == null)
					break;

				name = enclosingEntity.getName();
			}
			while(name.equals("array") || name.equals("association") || name.equals("assoc-from") || name.equals("assoc-to"));

			// The enclosing entity is now the first one that is not part of an array or association.

			if(enclosingEntity != null)
			{
				if(name.equals("named-object") || name.equals("pattern") || name.equals("parameter") || name.equals("variable"))
					return(true);
			}
		}

		return(false);
	}

	/**
	 * Returns the nearest proper ancestor that is named content, never the element passed in, or
	 * null when there is none.
	 */
	private NdNamedContent getEnclosingNamedContent(NdContentElement content)
	{
		while(content != null)
		{
			content = content.getParent();

			if(content != null && content.isNamedContent())
				return((NdNamedContent)content);
		}

		return(null);
	}

	/**
	 * Searches the whole container with no skip list and gives true when it holds at least one
	 * named object, pattern, variable or parameter.
	 */
	public boolean isObjectModelDynamic(NdContentContainer sectionContainer)
	{
		NamedContentExtractor extractor = new NamedContentExtractor();

		NdHashMap entityMap = extractor.findContentsByName(sectionContainer, new String[]{"named-object", "pattern", "variable", "parameter"}, null);

		int total = 0;

		total += ((NdNamedContent[])entityMap.get("named-object")).length;
		total += ((NdNamedContent[])entityMap.get("pattern")).length;
		total += ((NdNamedContent[])entityMap.get("variable")).length;
		total += ((NdNamedContent[])entityMap.get("parameter")).length;

		if(total == 0)
			return(false);

		return(true);
	}

	public Object getDeterminatorType()
	{
		return(determinatorType);
	}

	/**
	 * Lists the same four kinds that the container check counts.
	 */
	private static String[] dynamicEntityNames =
		new String[]{"named-object", "pattern", "variable", "parameter"};

	public String[] getDynamicEntityNames()
	{
		// Returns the shared array itself, so every caller gets the same instance.
		return(dynamicEntityNames);
	}

	/**
	 * Lists the template argument first, as mandatory and limited to the Project Items Template
	 * family, followed by the superclass arguments.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext engineContext)
	throws NdTemplateException
	{
		NdDesignProviderArg[] superArgs = super.getArgumentDescriptors(engineContext);

		Vector argSections = new Vector();

		NdDesignProviderStructuredTemplateArg micro;

		micro = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		micro.setDisplayName(NdStrings.getString("SrlEntitiesTemplateArgDisplayName"));
		micro.setDescription(NdStrings.getString("SrlEntitiesTemplateArgDescription"));
		micro.setGlobalTemplateAllowed(true);
		micro.setLocalTemplateAllowed(true);
		micro.setTemplateImported(true);
		micro.setMandatory(true);
		micro.setAllowedTemplateFamilies(new String[]{"Project Items Template"});
		argSections.addElement(micro);

		if(superArgs != null)
		{
			for(int a = 0 ; a < superArgs.length ; a++)
			{
				// If the first superclass argument is an SRL entity argument, it is marked as
				// depending on the template argument.
				if(a == 0 && superArgs[0] instanceof NdDesignProviderSrlEntityArg)
					((NdDesignProviderSrlEntityArg)superArgs[0]).setDependentArgNames(new String[]{ARG_TEMPLATE});

				argSections.addElement(superArgs[a]);
			}
		}

		NdDesignProviderArg[] claims = new NdDesignProviderArg[argSections.size()];

		argSections.copyInto(claims);

		return(claims);
	}
}
