/*
 * Supplies the type of the SRL entity named by the "entity" argument, looked up in the "srl"
 * content of a template referenced by the "template" argument. setArgs records the ruleset,
 * entity, customization and template reference, and reset clears this state along with the cached
 * template. getInstantiationValue resolves the template on first use and prefers a customized type
 * mapping. Failing that, it searches declarations first inside the named ruleset and then across
 * the whole section. The two isObjectModelDynamic overloads report whether a placeholder sits
 * within, or a container holds, entity declarations.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

public class NdSrlEntityTypeProvider extends NdAbstractSrlEntityTypeProvider implements NdInnovatorConstants, DynamicEntityProvider

{



	public static final String ARG_TEMPLATE = "template";



	/**
	 * One shared instance for every provider of this class, handed out by getDeterminatorType.
	 */
	private static final DeterminatorKey determinator = new DeterminatorKey(null);



	/**
	 * Descriptors known directly to this class; getDescriptor falls back to the superclass for any
	 * other name.
	 */
	private static NdHashMap argDescriptors =	new NdHashMap(11, 1.0f);
	static
	{
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Declaration element names returned by getDynamicEntityNames; the same array is returned on
	 * each call, so callers share it.
	 */
	private static String[] dynamicEntityNames =
	{
		"named-object",
		"pattern",
		"variable",
		"parameter"
	};


	private NdRepositoryItemReference templateReference;
	/**
	 * Cached result of looking up templateReference. templateResolved is set only after a
	 * successful lookup, so a failed lookup is tried again on the next getInstantiationValue.
	 */
	private NdTemplate template;
	private boolean templateResolved;



	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException
	{
		NdProviderArgDescriptor ret = (NdProviderArgDescriptor)argDescriptors.get(argName);
		if(ret == null)
			ret = super.getDescriptor(argName);
		return ret;
	}



	public void reset(NdProviderContext context)
	{
		// Besides the superclass state, the ruleset-unavailable flag and reason, the template
		// reference and the cached template are all cleared, so values from the previous use are
		// not seen after reset.
		super.reset(context);

		setRulesetNotAvailable(false);
		setRulesetNotAvailableReason(null);

		templateReference = null;

		template = null;
		templateResolved = false;
	}



	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
		throws NdTemplateException
	{
		for(int i = 0; i < args.length; i++)
		{
			String argName = args[i].getName();
			if(argName.equals("ruleset"))
			{
				String rulesetName = args[i].getValue();
				// An empty ruleset value sets no name; the argument's not-available flag and
				// reason are recorded instead.
				if(rulesetName == null || rulesetName.length() == 0)
				{
					setRulesetNotAvailable(args[i].isNotAvailable());
					setRulesetNotAvailableReason(args[i].getNotAvailableReason());
				}
				else
					setRulesetName(rulesetName);
			}
			else if(argName.equals("entity"))
			{
				String entityName = args[i].getValue();
				// An empty entity value is ignored, so any entity name set earlier stays in place.
				if(entityName != null && entityName.length() != 0)
					setEntityName(entityName);
			}
			else if(argName.equals("customization"))
			{
				// The multi-valued customization argument carries "entity" and "entity type"
				// values. updateCustomizedEntityType is called after each non-empty value with the
				// pair collected so far within this argument.
				NdProviderStaticSingleArg[] custArgs = args[i].getMultiValue();
				String entity = null;
				String entityType = null;
				for(int j = 0; j < custArgs.length; j++)
				{
					String custArgName = custArgs[j].getName();
					String val = custArgs[j].getValue();
					if(val != null && val.length() != 0)
					{
						if(custArgName.equals("entity"))
							entity = val;
						else if(custArgName.equals("entity type"))
							entityType = val;
						updateCustomizedEntityType(entity, entityType);
					}
				}
			}
			else if(argName.equals(ARG_TEMPLATE))
			{
				String template = args[i].getValue();
				if(template != null && template.length() != 0)
					templateReference = createRepositoryItemReference(context, template);
			}
		}
	}



	/**
	 * Looks the template up through the context's valued template. A null result raises
	 * UnableToLocateTemplate, and an invalid template is wrapped. A ClassCastException is reported
	 * as NotAStructuredTemplate, and both messages describe the reference against the repository.
	 */
	private void resolveTemplate(NdProviderContext ctx)
		throws NdTemplateException
	{
		if(templateReference == null)
			missingArgument(ARG_TEMPLATE, ctx);
		try
		{
			NdValuedTemplate valuedTemplate = ctx.getValuedTemplate();
			template = templateReference.lookupTemplate(valuedTemplate);
			if(this.template == null)
			{
				throw new NdTemplateException(
					NdStrings.formatOne("UnableToLocateTemplate",
							TemplateLocationNames.describeReference(templateReference, ctx.getTemplateManager().getRepository())));
			}
			templateResolved = true;
		}
		catch(NdInvalidTemplateException ite)
		{
			throw new NdTemplateException(ite);
		}
		catch(ClassCastException cce)
		{
			throw new NdTemplateException(
				NdStrings.formatOne("NotAStructuredTemplate",
								TemplateLocationNames.describeReference(templateReference, ctx.getTemplateManager().getRepository())));
		}
	}



	public String getInstantiationValue(NdProviderContext ctx)
		throws NdTemplateException
	{
		if(!templateResolved)
			resolveTemplate(ctx);
		String entity = getEntityName();
		if(entity == null)
			missingArgument("entity", ctx);
		String rulesetName = getRulesetName();
		checkRulesetArgument(ctx);

		// A customized type for the entity takes priority over any declaration in the template.
		String entityType = findMatchingCustomizedEntityType(entity);
		if(entityType != null)
			return entityType;

		// Start from the section of the template itself; when it is dynamic,
		// the section resolved for the current element is used instead
		DynamicContentSection tsc = SectionCache.getInstance(template.getManager(), "srl").getSection(template, this);
		NdContentSection sect = tsc;			// We use this value to search through to determine the entity type
		// For a dynamic section, climb from the current element to the ancestor instantiated from
		// this same template, compared by identity. Its srl section, filtered to entity
		// definitions, is used instead. A recursive resolution keeps the static section, a failed
		// one uses the partial section carried by the exception, and with no such ancestor the
		// static section stays.
		if(tsc.isDynamic())
		{
			NdInstantiationElement elem = ctx.getCurrentElement();
			while(elem != null && elem.getTemplate() != template)
				elem = elem.getParent();
			if(elem != null)
			{
				try
				{
					sect = elem.resolveContentSection("srl", false, true, new NdSrlEntityDefinitionsContentFilter());
				}
				catch(NdRecursiveResolveException nres)
				{
				}
				catch(NdTemplateResolveException tre)
				{
					sect = tre.getContentSection();
				}
			}
		}

		if(sect != null)
		{
			NamedContentExtractor extr = new NamedContentExtractor();
			NdNamedContent declElem = null;
			// With a ruleset, the first search looks inside the ruleset of that name for
			// named-object, pattern, parameter or variable elements whose name equals the entity.
			if(rulesetName != null)
			{
				NdNamedContent rulesetElem = extr.findSection(sect, "ruleset", "name", rulesetName);
				String[] desiredPath = new String[] { "named-object", "pattern", "parameter", "variable" };
				declElem = extr.findFirstContentByNames(rulesetElem, desiredPath, null, "name", entity);
			}
			// The fallback search covers the whole section but skips anything under ruleset or
			// function elements; parameter is not among the names searched here.
			if(declElem == null)
			{
				String[] desiredPath = new String[] { "named-object", "pattern", "variable" };
				String[] excludedPath = new String[] { "ruleset", "function" };
				declElem = extr.findFirstContentByNames(sect, desiredPath, excludedPath, "name", entity);
			}
			if(declElem != null)
				entityType = determineType(declElem, extr);
			// A section that yields no type is an error, whereas a null section makes the method
			// return null.
			if(entityType == null)
				throw new NdTemplateException(NdStrings.formatOne("UnableToDetermineSrlEntityType", entity));
		}

		return entityType;
	}



	/**
	 * Classifies the placeholder by its nearest named ancestor. Under "name", it is true when the
	 * next named ancestor is named-object, pattern, variable, parameter or ruleset. Under type,
	 * array or association, wrappers named array, association, assoc-from or assoc-to are skipped,
	 * and it is true when the first other ancestor is named-object, pattern, parameter or
	 * variable. Example: type inside array inside variable skips array, stops at variable and
	 * returns true.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder ph)
	{
		NdNamedContent ancestor = findNamedAncestor(ph);
		if(ancestor == null)
			return false;
		String name = ancestor.getName();
		if(name.equals("name"))
		{
			ancestor = findNamedAncestor(ancestor);
			if(ancestor != null)
			{
				String parName = ancestor.getName();
				if(parName.equals("named-object") || parName.equals("pattern") || parName.equals("variable") || parName.equals("parameter") || parName.equals("ruleset"))
					return true;
			}
		}
		else if(name.equals("type") || name.equals("array") || name.equals("association"))
		{
			// Skip the enclosing array and association elements
			while(true)
			{
				ancestor = findNamedAncestor(ancestor);
				if(ancestor == null)
					break;
				name = ancestor.getName();
				if(!name.equals("array") && !name.equals("association") && !name.equals("assoc-from") && !name.equals("assoc-to"))
					break;
			}

			// The ancestor check is needed because name still holds the last wrapper's name when
			// the climb ran out of ancestors.
			if(ancestor != null && (name.equals("named-object") || name.equals("pattern")
					|| name.equals("parameter") || name.equals("variable")))
				return true;
		}
		return false;
	}



	/**
	 * Returns the closest strict ancestor that is named content, or null; the element passed in is
	 * never itself returned.
	 */
	private NdNamedContent findNamedAncestor(NdContentElement elem)
	{
		while(elem != null)
		{
			elem = elem.getParent();
			if(elem != null && elem.isNamedContent())
				return (NdNamedContent)elem;
		}
		return null;
	}



	/**
	 * True when the container holds at least one declaration of the four entity kinds. Each kind's
	 * map entry is cast to an array and read directly, so all four keys must map to an array, even
	 * an empty one.
	 */
	public boolean isObjectModelDynamic(NdContentContainer ocont)
	{
		NamedContentExtractor extr = new NamedContentExtractor();
		// Go through the entire container, looking for definitions of entities
		// that may be defined inside the container
		String[] desiredPaths = new String[] { "named-object", "pattern", "variable", "parameter" };
		NdHashMap entities = extr.findContentsByName(ocont, desiredPaths, null);
		int count = 0;
		count += ((NdNamedContent[])entities.get("named-object")).length;
		count += ((NdNamedContent[])entities.get("pattern")).length;
		count += ((NdNamedContent[])entities.get("variable")).length;
		count += ((NdNamedContent[])entities.get("parameter")).length;
		return count != 0;
	}



	public Object getDeterminatorType()
	{
		return determinator;
	}



	public String[] getDynamicEntityNames()
	{
		return dynamicEntityNames;
	}

	/**
	 * Puts the mandatory template argument first, limited to imported global or local templates of
	 * the Project Items Template family, then appends the superclass descriptors. SRL entity
	 * descriptors at positions 0 and 1 of the superclass list get dependencies: the first on the
	 * template, the second on ruleset and template.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException {
		NdDesignProviderArg[] canonicalDescriptors = super.getArgumentDescriptors(ctx);
		Vector argDescriptors = new Vector();
		NdDesignProviderStructuredTemplateArg argDescriptor =
			new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		argDescriptor.setDisplayName(NdStrings.getString("SrlEntityTypeTemplateArgDisplayName"));
		argDescriptor.setDescription(NdStrings.getString("SrlEntityTypeTemplateArgDescription"));
		argDescriptor.setGlobalTemplateAllowed(true);
		argDescriptor.setLocalTemplateAllowed(true);
		argDescriptor.setTemplateImported(true);
		argDescriptor.setMandatory(true);
		argDescriptor.setAllowedTemplateFamilies(new String[] { "Project Items Template" });
		argDescriptors.addElement(argDescriptor);
		if(canonicalDescriptors != null)
		{
			for (int i = 0; i < canonicalDescriptors.length; i++) {
				if (canonicalDescriptors[i] instanceof NdDesignProviderSrlEntityArg) {
					NdDesignProviderSrlEntityArg customizableDescriptor = (NdDesignProviderSrlEntityArg) canonicalDescriptors[i];
					if (i == 0)
						customizableDescriptor.setDependentArgNames(new String[] { ARG_TEMPLATE });
					else if (i == 1)
						customizableDescriptor.setDependentArgNames(new String[] { "ruleset", ARG_TEMPLATE });
				}
				argDescriptors.addElement(canonicalDescriptors[i]);
			}
		}
		canonicalDescriptors = new NdDesignProviderArg[argDescriptors.size()];
		argDescriptors.copyInto(canonicalDescriptors);
		return canonicalDescriptors;
	}
}
