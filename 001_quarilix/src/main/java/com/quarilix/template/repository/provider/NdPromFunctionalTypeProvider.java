/*
 * Works out which kind of functional a name refers to and returns one of the strings "function",
 * "ruleflow functional" or "ruleset", used as both display and instantiation value. getArgManager
 * builds the arg manager lazily with three args: an optional sub-project, the functional name and
 * a repeatable list of parameter types. createArgManager also stores these args in fields that
 * resolveFunctionalType reads directly. resolveFunctionalType picks the project, extracts entities
 * through FunctionalNameFilter and takes the first one whose kind and parameter types fit; no
 * match and repository errors both surface as NdTemplateException.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdComplexProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdProviderArgManager;
import com.quarilix.template.engine.provider.NdProviderSelectableArgDefinition;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * This provider resolves the functional type of a named functional within the current project (and optionally
 * in a sub-project). The assumption is that there could be multiple functionals with the same
 * name but different parameters.
 */
public class NdPromFunctionalTypeProvider extends NdDefaultTemplateValueProvider 
	implements NdTemplateLogicalValueProvider, NdDesignProvider, NdProviderArgInfo
{

	/** Name of the argument for the functional. */
	public static final String ARG_FUNCTIONAL_NAME = "functional-name";
	/** Name of the arg for a parameter's type. */
	public static final String ARG_PARAMETER_TYPE = "parameter-type";
	/** Name of the list of parameter types. */
	public static final String ARG_PARAMETERS = "parameters";
	
	/**
	 * Created on the first getArgManager call; reset, setArgs and the descriptor lookups all go
	 * through it.
	 */
	private NdProviderArgManager argManager;
	/**
	 * These three fields stay null until createArgManager runs, so resolveFunctionalType needs
	 * getArgManager to have been called first, for example by setArgs or reset.
	 */
	private NdProviderSelectableArgDefinition subProjectArg;
	private NdDefaultProviderArgDefinition functionalNameArg;
	private NdComplexProviderArgDefinition parameterArgs;
	
	/**
	 * Default constructor.
	 */
	public NdPromFunctionalTypeProvider()
	{
	}

	public void reset(NdProviderContext context) throws NdTemplateException
	{
		// Goes through getArgManager, so resetting a new instance also builds the arg definitions.
		getArgManager().resetArgs();
	}

	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
	{
		getArgManager().setArgs(context, args);
	}

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
	{
		return getArgManager().getArgumentDescriptors(context);
	}

	public NdProviderArgDescriptor getDescriptor(String argumentName)
		throws NdTemplateException
	{
		// An unknown name comes back null from the manager and is turned into
		// NdUnsupportedProviderArgException naming this class.
		NdProviderArgDescriptor out = getArgManager().getDescriptor(argumentName);
		if (out == null)
			throw new NdUnsupportedProviderArgException(
					NdStrings.formatWithTwo("InvalidArgumentName", argumentName, this.getClass().getName()));
		return out;
	}

	// @see com.quarilix.template.engine.provider.NdDesignProvider#getDisplayName(NdProviderContext)
	public String getDisplayName(NdProviderContext context)
		throws NdTemplateException
	{
		return NdStrings.getString("FunctionalTypeProviderDisplayName");
	}

	// @see com.quarilix.template.engine.provider.NdDesignProvider#getDescription(NdProviderContext)
	public String getDescription(NdProviderContext context)
		throws NdTemplateException
	{
		return NdStrings.getString("FunctionalTypeProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
		throws NdTemplateException
	{
		return "CustomProvider";
	}

	public NdProviderArgManager getArgManager()
	{
		if (argManager == null)
			argManager = createArgManager();
		return argManager;
	}

	/**
	 * Creates an arg manager for the current provider.
	 * @return The arg manager.
	 */
	protected NdProviderArgManager createArgManager()
	{
		NdProviderArgManager out = new NdProviderArgManager(this);
		
		// subproject
		subProjectArg = new NdProviderSelectableArgDefinition(
				"subproject",
				NdStrings.getString("SubProjectArgDisplayName"),
				NdStrings.getString("SubProjectArgDescription"));
		// Starts with no choices and an empty default; an empty sub-project value makes
		// resolveFunctionalType use the current project.
		subProjectArg.setChoices(new String[0]);
		subProjectArg.setDefaultValue("");
		out.addArgDefinition(subProjectArg);
		
		// functional name
		functionalNameArg = new NdDefaultProviderArgDefinition(
				ARG_FUNCTIONAL_NAME,
				NdStrings.getString("FunctionalNameArgDisplayName"),
				NdStrings.getString("FunctionalNameArgDescription"));
		// Empty and absent names are allowed by the definition itself, so the blank check is done
		// in resolveFunctionalType.
		functionalNameArg.setCanBeEmpty(true);
		functionalNameArg.setMandatory(false);
		functionalNameArg.setMultiple(false);
		out.addArgDefinition(functionalNameArg);
		
		// A list of parameter types
		NdPromProviderSrlTypeArgDefinition parameterTypeArg = 
			new NdPromProviderSrlTypeArgDefinition(
					ARG_PARAMETER_TYPE,
					NdStrings.getString("FunctionalParameterTypeArgDisplayName"),
					NdStrings.getString("FunctionalParameterTypeArgDisplayName"),
					27);
		parameterTypeArg.setCanBeEmpty(true);
		parameterTypeArg.setMandatory(false);
		// Each row of this repeatable arg holds one parameter type, and the row order is the order
		// handed to the parameter check.
		parameterArgs =  new NdComplexProviderArgDefinition(
				ARG_PARAMETERS,
				NdStrings.getString("FunctionalParameterArgDisplayName"),
				NdStrings.getString("FunctionalParameterTypeArgDisplayName"));
		parameterArgs.setNewItemCommandLabel(
				NdStrings.getString("FunctionalParameterTypeArgCommandName"));
		parameterArgs.setMandatory(false);
		parameterArgs.setMultiple(true);
		parameterArgs.addSubArgDefinition(parameterTypeArg);
		out.addArgDefinition(parameterArgs);
		
		return out;
	}

	public Object getDisplayValue(NdProviderContext context) throws NdTemplateException
	{
		return resolveFunctionalType(context);
	}

	/**
	 * Similar to {@link #getDisplayValue} because this provider deals only in strings and there is no
	 * need to have a variant value representation.
	 */
	public String getInstantiationValue(NdProviderContext context)
		throws NdTemplateException
	{
		return resolveFunctionalType(context);
	}

	/**
	 * Resolves the functional type of the given functional. Throws if the functional is not found in
	 * the project.
	 * @param context Provider context
	 * @return The functional type
	 * @throws NdTemplateException Thrown on errors.
	 */
	private String resolveFunctionalType(NdProviderContext context)
		throws NdTemplateException
	{
		// Both args are checked for availability before any value is read, and the reason text is
		// passed on to missingDynamicArgument.
		if (subProjectArg.isArgNotAvailable())
			missingDynamicArgument("subproject", context, 
					subProjectArg.getArgNotAvailableReason());
		if (functionalNameArg.isArgNotAvailable())
			missingDynamicArgument(ARG_FUNCTIONAL_NAME, context, functionalNameArg.getArgNotAvailableReason());
		
		String functionalName = functionalNameArg.getArgValue();
		// Whitespace-only names count as unspecified; for example "  " fails here before any
		// project lookup.
		if (functionalName == null || functionalName.trim().length() == 0)
			throw new NdTemplateException(
					NdStrings.formatWithOne("UnspecifiedFunctionalName", ARG_FUNCTIONAL_NAME));

		String functionalType = null;		
		NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		String subProjectName = subProjectArg.getArgValue();
		
		try
		{
			
			// Sub project resolution
			if (subProjectName != null && subProjectName.length() > 0
					&& !promProject.getLocation().toString().equals(subProjectName))
			{
				// Only reached when a sub-project name is set and differs from the current
				// project's location string; if the lookup returns null, the block below is
				// skipped and the method ends with FunctionalTypeNotFound.
				promProject = NdPromProjectUtil.lookupSubProject(promProject, subProjectName);
			}
			
			if (promProject != null)
			{
				// Find all entities
				NdRomSchemaManager schemaManager = 
					promProject.getRomConnectionContext().getSchemaManager();
				NdRomSchemaSupport romSchemaSupport = 
					new NdRomSchemaSupport(schemaManager);
				NdPromDefaultEntityExtractor entityExtractor = 
					new NdPromDefaultEntityExtractor(romSchemaSupport);
				NdPromEntityFilter filter = new FunctionalNameFilter(functionalName);
				entityExtractor.setFilter(filter);
				// Only entities passing FunctionalNameFilter come back, so every candidate has the
				// exact name and one of the three accepted type codes.
				NdPromEntity[] promEntities = entityExtractor.extract(promProject);
				
				// Only use the paramaters that have values
				String[] parameterTypes = new String[parameterArgs.getArgValueCount()];
				// The array length equals the number of rows, and a row with a null or empty type
				// leaves a null slot instead of being dropped; two rows with the second one empty
				// give {type, null}.
				for (int i = 0; i < parameterTypes.length; ++i)
				{
					String paramInt = parameterArgs.getArgValue(i, ARG_PARAMETER_TYPE);
					if (paramInt != null && paramInt.length() > 0)
						parameterTypes[i] = paramInt;					
				}
				
				// BOM support
				NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(promProject);
				
				// find most correct functional type
				NdPromEntity match = null;
				// The first fit in extraction order wins. A ruleflow fits only when there are no
				// parameter rows at all; functionals are tested by
				// NdPromFunctionalsProvider.isFunctionalValidByParameterType with the collected
				// types.
				for (int i = 0; i < promEntities.length; ++i)
				{
					if (promEntities[i] instanceof NdPromFlowRuleflow && parameterTypes.length == 0)
					{
						match = promEntities[i];
						break; //---------------------
					}
					if (promEntities[i] instanceof NdPromSrlFunctional && 
							NdPromFunctionalsProvider.isFunctionalValidByParameterType(
									bomSupport,
									(NdPromSrlFunctional) promEntities[i],
									parameterTypes,
									false))
					{
						match = promEntities[i];
						break; //---------------------
					}
				}
				
				// did we match us to anything?
				if (match == null)
				{
					// No candidate fit both the name and the parameter types.
					throw new NdTemplateException(
							NdStrings.formatWithOne("InvalidFunctionalName", functionalName));
				}
								
				// Resolve to provider enums
				if (match != null)
				{
					int type = match.getType();
					// Maps the matched entity's type code to the returned string; a code outside
					// the three cases leaves functionalType null.
					switch (type)
					{
					case 12:
						functionalType = "function";
						break;
					case 32:
						functionalType = "ruleflow functional";
						break;
					case 16:
						functionalType = "ruleset";
						break;
					}
				}
			}
		}
		catch (NdRomException ex)
		{
			// Wraps repository errors from project, schema or entity access.
			throw new NdTemplateException(ex);
		}
		// Reached with null when the sub-project could not be resolved or the type code was not
		// mapped.
		if (functionalType == null)
			throw new NdTemplateException(NdStrings.formatWithOne("FunctionalTypeNotFound", functionalName));
		return functionalType;
	}

	/**
	 * Filters entities to include only those with a given name and the appropriate type.
	 *
	 */
	protected class FunctionalNameFilter implements NdPromEntityFilter
	{
		/**
		 * Compared with String.equals, so matching is exact and case-sensitive.
		 */
		private String functionalName;
		
		/**
		 * Constructor
		 * @param functionalName Name of the functional to match
		 */
		FunctionalNameFilter(String functionalName)
		{
			this.functionalName = functionalName;
		}
		/**
		 * True if the entity name matches AND is a functional.
		 */
		public boolean isEntityIncluded(com.quarilix.template.repository.objects.NdPromEntity entity)
		{
			int type = entity.getType();
			// The same three type codes that resolveFunctionalType maps to strings; other entities
			// are excluded without their name being read.
			if (type == 12 
					|| type == 32 
					|| type == 16)
			{
				// The cast relies on every entity with one of these codes implementing
				// NdPromNamed.
				NdPromNamed named = (NdPromNamed) entity;
				return functionalName.equals(named.getName());
			}
			return false;
		}
		
	}
}
