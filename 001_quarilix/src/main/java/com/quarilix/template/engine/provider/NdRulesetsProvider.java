package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

/**
* The rule sets provider presents the rule sets present in
* a given structured template.
*/
public class NdRulesetsProvider extends NdDefaultConstrainedListProvider
	implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicEntityProvider,
		NdProviderArgInfo
{
	/**
	* Argument name - the structured template containing the rule sets.
	*/
	public static final String ARG_TEMPLATE = "template";

	/**
	* Whether or not to display signatures with the name
	*/
	public static final String ARG_DISPLAY_SIGNATURES = "display-signatures";

	/**
	* De-termination (dependency tracking) type.
	*/
	private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

	// Argument descriptors, hashed by argument name.
	private static NdHashMap argDescriptors = new NdHashMap(11, 1);

	// Names of dynamic entities, as a string array.
	private static String[] dynamicEntityNames;

	// Reference to the structured template specified by the 'template' argument.
	private NdRepositoryItemReference templateRef;

	// The static arg corresponding to 'template'.
	private NdProviderStaticArg templateArg;

	// Resolved structured template specified by 'template'.
	private NdStructuredTemplate structuredTemplate;

	// If true, we've resolved the 'template' argument.
	private boolean templateResolved;


	// Initialize static variables.
	static
	{
		// Registering an argument here is what makes getDescriptor accept its name.
		argDescriptors.put(ARG_TEMPLATE,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		// getDescriptor accepts 'display-signatures', but setArgs below only reads 'template', so
		// its value is not stored.
		argDescriptors.put(ARG_DISPLAY_SIGNATURES,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));

		// Matches the "ruleset" named content that the isObjectModelDynamic overloads and
		// getAllowedInstantiationValues look for.
		dynamicEntityNames = new String[] { "ruleset" };
	}


	/**
	* Returns the argument descriptor for the given argument name.
	* @param argName An argument name
	* @return The corresponding descriptor
	*/
	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException
	{
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(argName);
		// An unknown name throws instead of returning null.
		if (descriptor == null)
		{
			String errstr = NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName());
			throw new NdUnsupportedProviderArgException(errstr);
		}

		return descriptor;
	}



	/**
	* Returns a short description of the kind of provider.
	* @param ctx Provider context
	* @return A short string describing the kind of the provider tool control.
	*/
	public String getProviderType(NdProviderContext ctx)
		throws NdTemplateException
	{
		return "Rulesets provider";
	}


	/**
	* Discards any existing state, reseting the provider to a
	* just-constructed condition.
	* @param ctx Provider context
	*/
	public void reset(NdProviderContext ctx)
	{
		// structuredTemplate is kept. Clearing templateResolved makes the next
		// getAllowedInstantiationValues call look the template up again.
		templateRef = null;
		templateArg = null;
		templateResolved = false;
	}


	/**
	* Sets all static args for this provider.
	* @param ctx Provider context
	* @param args List of static args
	*/
	public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args)
		throws NdTemplateException
	{
		// Go through the args, pick out 'template'.
		for (int i = 0; i < args.length; ++i)
		{
			String nm = args[i].getName();
			String val = args[i].getValue();

			// Null and empty values are skipped, so an empty 'template' leaves templateRef
			// unchanged, which after a reset means null.
			if (val == null)
				continue;
			if (val.length() == 0)
				continue;

			// If 'template' appears twice with non-empty values, the later one wins. Other names,
			// including 'display-signatures', are ignored.
			if (nm.equals(ARG_TEMPLATE))
			{
				templateArg = args[i];
				templateRef = createRepositoryItemReference(ctx, val);
			}
		}
	}


	/**
	* Converts the provider tool's BLOB to the corresponding content value
	* for the container tool control.
	* @param ctx Provider context
	* @param blob Provider tool BLOB
	* @return The corresponding content tool BLOB
	*/
	public String convertToContentValue(NdProviderContext ctx,
				String blob)
		throws NdTemplateException
	{
		return blob;
	}


	/**
	* Resolves the 'template' argument by lookup up the structured
	* template it references.
	* @param ctx Provider context
	* @exception NdTemplateException If the structured template couldn't
	* be resolved.
	*/
	private void resolveTemplate(NdProviderContext ctx)
		throws NdTemplateException
	{
		// Null means no non-empty 'template' arg has been set since construction or the last
		// reset.
		if (getTemplateRef() == null)
			missingArgument(ARG_TEMPLATE, ctx);

		try
		{
			// A template that is not structured makes the cast throw ClassCastException, which is
			// reported below as NotAStructuredTemplate.
			structuredTemplate = (NdStructuredTemplate)
				ctx.lookupTemplate(getTemplateRef(), templateArg);

			if (structuredTemplate == null)
			{
				String errstr = NdStrings.formatOne("UnableToLocateTemplate",
					TemplateLocationNames.describeReference(getTemplateRef(),
						ctx.getTemplateManager().getRepository()));
				throw new NdTemplateException(errstr);
			}

			// Reached only with a non-null structured template, so failures are retried on the
			// next call.
			templateResolved = true;
		}
		catch (NdInvalidTemplateException e)
		{
			// Wrapped so that callers only have to handle NdTemplateException.
			throw new NdTemplateException(e);
		}
		catch (ClassCastException e)
		{
			String errstr = NdStrings.formatOne("NotAStructuredTemplate",
				TemplateLocationNames.describeReference(getTemplateRef(),
					ctx.getTemplateManager().getRepository()));
			throw new NdTemplateException(errstr);
		}
	}


	/**
	* Returns the reference of the structured template
	* containing the rule sets to be presented by this provider.
	*/
	protected NdRepositoryItemReference getTemplateRef()
	{
		return templateRef;
	}


	/**
	* Returns the list of acceptable values for this BLOB as a list
	* of strings that will appear in the constrained list dialog.
	* @param ctx Provider context
	* @return List of acceptable values for this provider @e blob as a list
	* of strings.
	* @exception NdTemplateException if the srl section could not be obtained.
	*/
	public String []
	getAllowedInstantiationValues(NdProviderContext ctx)
		throws NdTemplateException
	{
		// If the template argument wasn't resolved, do it now.
		if (!templateResolved)
			resolveTemplate(ctx);

		Vector rulesets = new Vector();

		// Get the rulesets section.
		DynamicContentSection rulesetsSection =
			SectionCache.getInstance(structuredTemplate.getManager(),
				"srl")
				.getSection(structuredTemplate, this);
		// The unexpanded section, replaced only if an enclosing instantiation of this template
		// resolves it.
		NdContentSection section = rulesetsSection;

		// If the structured template is dynamic, find an instantation
		// of it in the context, so that we can expand its rulesets
		// section in context and obtain named ruleset definitions.
		if (rulesetsSection.isDynamic())
		{
			NdInstantiationElement instance = ctx.getCurrentElement();
			// Climbs from the current element towards the root. The template is matched by
			// identity, and the innermost instantiation is used.
			while (instance != null)
			{
				if (instance.getTemplate() == structuredTemplate)
					break;

				instance = instance.getParent();
			}

			// With no enclosing instantiation, the raw section stays in use.
			if (instance != null)
			{
				try
				{
					section = instance.resolveContentSection("srl", false, true, null);
				}
				catch (NdRecursiveResolveException e)
				{
					// Just go with the raw section.
				}
				catch (NdTemplateResolveException re)
				{
					// Uses the partially resolved section carried by the exception. If it is null,
					// the check below returns an empty array.
					section = re.getContentSection();
				}
			}
		}

		// No section means an empty result, not an error.
		if (section != null)
		{
			// Extract the list of rule sets.
			NamedContentExtractor extractor = new NamedContentExtractor();

			NdNamedContent[] rulesetSects = extractor.findNamedContents(section, "ruleset");

			for (int i = 0; i < rulesetSects.length; ++i)
			{
				// Get the name of the ruleset inside it.
				NdNamedContent[] nameSects = extractor.findNamedContents(rulesetSects[i], "name");
				// A ruleset without a "name" is skipped, and only the first name counts.
				if (nameSects.length == 0)
					continue;

				String name = extractor.extractText(nameSects[0]);
				// Blank names are dropped, but duplicates are kept in extractor order.
				if (name.length() == 0)
					continue;

				rulesets.addElement(name);
			}
		}

		// For example, 4 ruleset sections, one with an empty name, give an array of 3 names.
		String[] rulesetNames = new String[rulesets.size()];
		rulesets.copyInto(rulesetNames);

		return rulesetNames;
	}


	/**
	* Is the object model used for this sort of BLOB dynamic?
	* @return True if this model is dynamic.
	*/
	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{
		// Do we find <ruleset><name><placeholder/></name></ruleset>?
		// If we're not within a name, fast exit.
		NdNamedContent parent = findNamedAncestor(placeholder);
		// Only the two nearest named ancestors matter. <ruleset><name>placeholder gives true,
		// while <ruleset><x><name>placeholder gives false.
		if (parent == null)
			return false;
		if (!parent.getName().equals("name"))
			return false;

		// We're in a name - find its parent.
		parent = findNamedAncestor(parent);
		if (parent == null)
			return false;

		// If parent isn't a ruleset, bail out.
		if (!parent.getName().equals("ruleset"))
			return false;

		return true;
	}


	/**
	* Return the nearest ancestor @e elt that is a named content;
	* @c null if @e elt is
	* an orphan.
	*/
	private NdNamedContent
	findNamedAncestor(NdContentElement elt)
	{
		while (elt != null)
		{
			// Begins with the parent, so elt itself is never returned.
			elt = elt.getParent();
			if ((elt != null) && elt.isNamedContent())
				return (NdNamedContent) elt;
		}

		return null;
	}


	/**
	* Is the object model dynamic for the given container, i.e. does
	* it contain any 'ruleset' sections?
	*/
	public boolean isObjectModelDynamic(NdContentContainer container)
	{
		// Look for 'ruleset' sections in the container.
		NamedContentExtractor extractor = new NamedContentExtractor();

		NdNamedContent[] foundSections = extractor.findNamedContents(container, "ruleset");

		// True when at least one "ruleset" section is found.
		return (foundSections.length != 0);
	}


	/**
	* Returns the de-termination type for this provider.
	* @return De-termination type, or @c null if no propagation is supported
	*/
	public Object getDeterminatorType()
	{
		// One static key shared by all instances of this class.
		return determinatorType;
	}


	/**
	* Returns the list of entity names dynamically added by this content type.
	*/
	public String[] getDynamicEntityNames()
	{
		// Returns the shared static array itself, not a copy.
		return dynamicEntityNames;
	}


	/**
	* Returns the display name for this provider.
	* @param ctx Provider context
	* @return Display name for this provider.
	*/
	public String getDisplayName(NdProviderContext ctx)
			throws NdTemplateException
	{
		return NdStrings.getString("RulesetsProviderDisplayName");
	}


	/**
	* Returns a description for this provider.
	* @param ctx Provider context
	* @return Description of this provider
	*/
	public String getDescription(NdProviderContext ctx)
			throws NdTemplateException
	{
		return NdStrings.getString("RulesetsProviderDescription");
	}


	/**
	* Returns a display key for this provider.
	* @param ctx Provider context
	* @return Display key for this provider
	*/
	public String getDisplayKey(NdProviderContext ctx)
			throws NdTemplateException
	{
		return "RulesetsProvider";
	}


	/**
	* Returns descriptors for the arguments for this provider.
	* @param ctx Provider context
	* @return Descriptors for the arguments
	*/
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
			throws NdTemplateException
	{
		NdDesignProviderStructuredTemplateArg rulesetsTemplate =
			new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		rulesetsTemplate.setDisplayName(NdStrings.getString("RulesetsTemplateArgDisplayName"));
		rulesetsTemplate.setDescription(NdStrings.getString("RulesetsTemplateArgDescription"));
		rulesetsTemplate.setGlobalTemplateAllowed(true);
		rulesetsTemplate.setLocalTemplateAllowed(true);
		rulesetsTemplate.setTemplateImported(true);
		// Mandatory, matching resolveTemplate's need for a template reference.
		rulesetsTemplate.setMandatory(true);

		// Restricts the choice to templates of this family.
		String[] families = new String[] { "Project Items Template" };
		rulesetsTemplate.setAllowedTemplateFamilies(families);

		return new NdDesignProviderArg[]
		{
			rulesetsTemplate,
		};
	}
}
