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
* The rule flows provider presents the rule flows present in
* a given structured template.
*/
public class NdRuleflowsProvider extends NdDefaultConstrainedListProvider
	implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicEntityProvider,
		NdProviderArgInfo
{

	/**
	* Argument name - the structured template containing the rule flows.
	*/
	public static final String ARG_TEMPLATE = "template";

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
		// Only 'template' is registered, so getDescriptor rejects every other argument name for
		// this provider.
		argDescriptors.put(ARG_TEMPLATE,
			new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));

		// Matches the "ruleflow" named content that the isObjectModelDynamic overloads and
		// getAllowedInstantiationValues look for.
		dynamicEntityNames = new String[] { "ruleflow" };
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
		// An unknown name throws instead of returning null, so callers never receive a null
		// descriptor.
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
		return "Ruleflows provider";
	}


	/**
	* Discards any existing state, reseting the provider to a
	* just-constructed condition.
	* @param ctx Provider context
	*/
	public void reset(NdProviderContext ctx)
	{
		// structuredTemplate is not cleared here. Clearing templateResolved is enough, because the
		// next getAllowedInstantiationValues call looks the template up again and overwrites it.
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

			// Null and empty values are skipped. An empty 'template' leaves templateRef unchanged,
			// which after a reset means null.
			if (val == null)
				continue;
			if (val.length() == 0)
				continue;

			// Any other argument name is ignored. If 'template' appears twice with non-empty
			// values, the later one wins.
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
		// A null reference means no non-empty 'template' arg has been set since construction or
		// the last reset.
		if (getTemplateRef() == null)
			missingArgument(ARG_TEMPLATE, ctx);

		try
		{
			// The cast throws ClassCastException when the referenced template is not structured.
			// The handler below turns that into a NotAStructuredTemplate error.
			structuredTemplate = (NdStructuredTemplate)
				ctx.lookupTemplate(getTemplateRef(), templateArg);

			if (structuredTemplate == null)
			{
				String errstr = NdStrings.formatOne("UnableToLocateTemplate",
					TemplateLocationNames.describeReference(getTemplateRef(),
						ctx.getTemplateManager().getRepository()));
				throw new NdTemplateException(errstr);
			}

			// Set only after a non-null structured template is obtained, so a failed lookup is
			// attempted again on the next call.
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
	* containing the rule flows to be presented by this provider.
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
	* @exception NdTemplateException if the flow section could not be obtained.
	*/
	public String []
	getAllowedInstantiationValues(NdProviderContext ctx)
		throws NdTemplateException
	{
		// If the template argument wasn't resolved, do it now.
		if (!templateResolved)
			resolveTemplate(ctx);

		Vector rulesets = new Vector();

		// Get the flow section.
		DynamicContentSection flowSection =
			SectionCache.getInstance(structuredTemplate.getManager(),
				"flow")
				.getSection(structuredTemplate, this);
		// Defaults to the unexpanded section. It is replaced only when an enclosing instantiation
		// of this template is found below.
		NdContentSection section = flowSection;

		// If the structured template is dynamic, find an instantation
		// of it in the context, so that we can expand its flow
		// section in context and obtain named ruleflow definitions.
		if (flowSection.isDynamic())
		{
			NdInstantiationElement instance = ctx.getCurrentElement();
			// Walks from the current element towards the root. The template is compared by
			// identity, and the innermost matching instantiation wins.
			while (instance != null)
			{
				if (instance.getTemplate() == structuredTemplate)
					break;

				instance = instance.getParent();
			}

			// With no enclosing instantiation, the raw section is used as is.
			if (instance != null)
			{
				try
				{
					section = instance.resolveContentSection("flow", false, true, null);
				}
				catch (NdRecursiveResolveException e)
				{
					// Just go with the raw section.
				}
				catch (NdTemplateResolveException re)
				{
					// Keeps whatever partially resolved section the exception carries. If that is
					// null, the check below yields an empty list.
					section = re.getContentSection();
				}
			}
		}

		// A missing section produces an empty array rather than an exception.
		if (section != null)
		{
			// Extract the list of rule flows.
			NamedContentExtractor extractor = new NamedContentExtractor();

			NdNamedContent[] ruleflowSects = extractor.findNamedContents(section, "ruleflow");

			for (int i = 0; i < ruleflowSects.length; ++i)
			{
				// Get the name of the ruleflow inside it.
				NdNamedContent[] nameSects = extractor.findNamedContents(ruleflowSects[i], "name");
				// A ruleflow without a "name" is skipped. When there are several names, only the
				// first is used.
				if (nameSects.length == 0)
					continue;

				String name = extractor.extractText(nameSects[0]);
				// Blank names are dropped. Duplicates are kept, in the order the extractor returns
				// them.
				if (name.length() == 0)
					continue;

				rulesets.addElement(name);
			}
		}

		// For example, 3 ruleflow sections, one of them without a name, give an array of 2 names.
		String[] ruleflowNames = new String[rulesets.size()];
		rulesets.copyInto(ruleflowNames);

		return ruleflowNames;
	}


	/**
	* Is the object model used for this sort of BLOB dynamic?
	* @return True if this model is dynamic.
	*/
	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{
		// Do we find <ruleflow><name><placeholder/></name></ruleflow>?
		// If we're not within a name, fast exit.
		NdNamedContent parent = findNamedAncestor(placeholder);
		// Only the two nearest named ancestors count. For example, <ruleflow><name>placeholder
		// gives true, but <ruleflow><x><name>placeholder gives false because the name's nearest
		// named ancestor is "x".
		if (parent == null)
			return false;
		if (!parent.getName().equals("name"))
			return false;

		// We're in a name - find its parent.
		parent = findNamedAncestor(parent);
		if (parent == null)
			return false;

		// If parent isn't a ruleflow, bail out.
		if (!parent.getName().equals("ruleflow"))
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
			// Starts at the parent, so elt itself is never returned even if it is named content.
			elt = elt.getParent();
			if ((elt != null) && elt.isNamedContent())
				return (NdNamedContent) elt;
		}

		return null;
	}


	/**
	* Is the object model dynamic for the given container, i.e. does
	* it contain any 'ruleflow' sections?
	*/
	public boolean isObjectModelDynamic(NdContentContainer container)
	{
		// Look for 'ruleflow' sections in the container.
		NamedContentExtractor extractor = new NamedContentExtractor();

		NdNamedContent[] foundSections = extractor.findNamedContents(container, "ruleflow");

		// True as soon as at least one "ruleflow" section is found.
		return (foundSections.length != 0);
	}


	/**
	* Returns the de-termination type for this provider.
	* @return De-termination type, or @c null if no propagation is supported
	*/
	public Object getDeterminatorType()
	{
		// One static key shared by every instance of this class.
		return determinatorType;
	}


	/**
	* Returns the list of entity names dynamically added by this content type.
	*/
	public String[] getDynamicEntityNames()
	{
		// Returns the shared static array itself. Changing its contents would affect every
		// instance.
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
		// Localized through NdStrings, whereas getProviderType and getDisplayKey return fixed
		// strings.
		return NdStrings.getString("RuleflowsProviderDisplayName");
	}


	/**
	* Returns a description for this provider.
	* @param ctx Provider context
	* @return Description of this provider
	*/
	public String getDescription(NdProviderContext ctx)
			throws NdTemplateException
	{
		return NdStrings.getString("RuleflowsProviderDescription");
	}


	/**
	* Returns a display key for this provider.
	* @param ctx Provider context
	* @return Display key for this provider
	*/
	public String getDisplayKey(NdProviderContext ctx)
			throws NdTemplateException
	{
		return "RuleflowsProvider";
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
		// Mandatory, matching resolveTemplate, which needs a template reference to list anything.
		rulesetsTemplate.setMandatory(true);

		// Only templates of this family can be chosen for the argument.
		String[] families = new String[] { "Project Items Template" };
		rulesetsTemplate.setAllowedTemplateFamilies(families);

		return new NdDesignProviderArg[]
		{
			rulesetsTemplate,
		};
	}
}
