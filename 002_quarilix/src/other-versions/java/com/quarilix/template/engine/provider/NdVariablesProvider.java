/*
 * Supplies the list of variable names that may be chosen in a provider context, read from the
 * "srl" section of a structured template named by the provider's arguments. setArgs records the
 * template name, an optional type filter and an optional ruleset name. reset clears that state and
 * is the only place that sets the class-model cache, which typed filtering needs.
 * getAllowedInstantiationValues loads the template on first use, picks the section to read and
 * passes its declarations to collectValues, which keeps the names that pass the type filter. The
 * isObjectModelDynamic methods tell callers whether a placeholder or container touches variable or
 * ruleset-parameter declarations.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.TypeSpecs;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdVariablesProvider extends NdDefaultConstrainedListProvider implements
	NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants,
		DynamicObjectModelChecker, NdProviderArgInfo
{

	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_TYPE_NAME = "type";
	public static final String ARG_RULESET_NAME = "ruleset";

	private static final DeterminatorKey determinatorKey =
		new DeterminatorKey(null);

	/**
	 * Each of the three accepted argument names is registered as single-valued, and getDescriptor
	 * rejects any other name with an NdTemplateException.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0F);

	static {

		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException
	{

		NdProviderArgDescriptor desc =
			(NdProviderArgDescriptor)argDescriptors.get(argName);

		if (desc == null)
			throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));

		return desc;
	}

	public String getProviderType(NdProviderContext context)
		throws NdTemplateException
	{

		return "Variables provider";
	}

	private NdName templateName;
	private NdProviderStaticArg templateArg;
	private NdStructuredTemplate template;

	private String rulesetName;

	private SrlType typeDefinition;
	/**
	 * These record whether the argument was flagged not available when setArgs ran. When no value
	 * arrived, they make the provider report a missing dynamic argument instead of ignoring the
	 * filter.
	 */
	private boolean typeNotAvailable;
	private boolean rulesetNotAvailable;
	/**
	 * Set once resolveTemplate succeeds, so later calls skip the lookup; reset clears it.
	 */
	private boolean templateLoaded;
	private Hashtable cache;
	private ClassModelCache typeContextCache;

	public void reset(NdProviderContext context)
		throws NdTemplateException
	{

		templateName = null;
		templateArg = null;
		template = null;
		typeDefinition = null;
		typeNotAvailable = false;
		templateLoaded = false;
		rulesetName = null;
		rulesetNotAvailable = false;
		typeContextCache = ClassModelCache
				.getInstance(context.getTemplateManager());
	}

	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
		throws NdTemplateException
	{

		NdRepository repos = context.getTemplateManager().getRepository();

		for (int i = 0; i < args.length; i++) {
			String argName = args[i].getName();
			String argValue = args[i].getValue();

			if (argName.equals(ARG_TEMPLATE)) {
				templateArg = args[i];
				templateName = NdName.createName(args[i].getValue(), repos);
			} else if (argName.equals(ARG_TYPE_NAME)) {
				// The not-available flag is stored even when the value is empty, so that
				// collectValues can still detect the missing type.
				typeNotAvailable = args[i].isNotAvailable();
				if (argValue != null && argValue.length() != 0) {
					try {
						// A parsed type is marked negated exactly when it is unbounded. Text that
						// does not parse as a type expression falls back to a plain TypeName built
						// from the raw string.
						typeDefinition = SrlType.parse(argValue);
						typeDefinition.setNegated(typeDefinition.isUnbounded());
					} catch (NdTypeParsingException e) {
						typeDefinition = new TypeName(argValue);
					}
				}
			} else if (argName.equals(ARG_RULESET_NAME)) {
				rulesetNotAvailable = args[i].isNotAvailable();
				if (argValue != null && argValue.length() != 0)
					rulesetName = argValue;
			}
		}
	}

	/**
	 * Looks up the named template and reports a missing argument when no name was given. It
	 * reports a missing dynamic argument when the ruleset was flagged not available and no name
	 * arrived. A null lookup result, an invalid template or a template of the wrong kind each
	 * surface as an NdTemplateException.
	 */
	private void resolveTemplate(NdProviderContext context)
		throws NdTemplateException
	{

		if (getTemplateName(context) == null)
			missingArgument(ARG_TEMPLATE, context);

		if (getRulesetName(context) == null && rulesetNotAvailable)
			missingDynamicArgument(ARG_RULESET_NAME, context);

		try {
			template = (NdStructuredTemplate)context.lookupTemplate(
				getTemplateName(context), templateArg);

			if (template == null) {
				throw new NdTemplateException(NdStrings
						.formatWithOne("UnableToLocateTemplate", getTemplateName(context)
							.getName()));
			}

			templateLoaded = true;
		} catch (NdInvalidTemplateException e) {
			throw new NdTemplateException(e);
		} catch (ClassCastException e) {
			throw new NdTemplateException(NdStrings
					.formatWithOne("NotAStructuredTemplate", getTemplateName(context)
						.getName()));
		}
	}

	protected NdName getTemplateName(NdProviderContext context)
	{

		return templateName;
	}

	protected String getRulesetName(NdProviderContext context)
	{

		return rulesetName;
	}

	public String[] getAllowedInstantiationValues(NdProviderContext context)
		throws NdTemplateException
	{

		if (!templateLoaded)
			resolveTemplate(context);

		DynamicSection dynSect =
			SectionCache.getInstance(template.getManager()).getSection(
				template, "srl", this);

		NdContentSection sect = dynSect;

		if (dynSect.getDynamic()) {
			// If the section is dynamic, we use the nearest enclosing
			// instantiation element of this template to resolve the section.
			// If there is no such element, the dynamic template section is
			// used as is.

			NdInstantiationElement e = context.getCurrentElement();

			// Walks up from the current element until it reaches one instantiated from this same
			// template, or until it runs out of parents.
			while (true) {

				if (e == null || e.getTemplate() == template)
					break;

				e = e.getParent();
			}

			if (e != null) {

				try {
					// A failed resolve, recursive or otherwise, leaves sect as the unresolved
					// dynamic section instead of aborting the list.
					sect = e.resolveContentSection("srl", false, true);
				} catch (NdRecursiveResolveException err) {
					// do nothing
				} catch (NdTemplateResolveException err) {
					// do nothing
				}
			}
		}

		// A null section, possible when resolution returned nothing, yields an empty list.
		if (sect == null)
			return new String[0];

		NdNamedContentVisitor vis = new NdNamedContentVisitor();

		// Variable declarations are searched with ruleset and function items passed as exclusions,
		// so that the general list is built apart from any ruleset.
		String[] names =
			collectValues(context, vis, vis.findAllExcluding(sect,
				"variable", new String[]{
					"ruleset", "function"}));

		// With a ruleset named, its parameters and then its local variables are appended after the
		// general names. For example, 2 general names, 1 parameter and 3 locals give an array of
		// 6, with the parameter at index 2 and the locals at 3 to 5.
		if (rulesetName != null) {
			NdNamedContent ruleset =
				vis.findFirst(sect, "ruleset", "name", rulesetName);
			String[] paramNames =
				collectValues(context, vis, vis.findAll(ruleset,
					"parameter"));
			String[] localDecls =
				collectValues(context, vis, vis.findAll(ruleset,
					"variable"));
			String[] tempNames =
				new String[names.length + paramNames.length + localDecls.length];

			System.arraycopy(names, 0, tempNames, 0, names.length);
			System.arraycopy(paramNames, 0, tempNames, names.length,
				paramNames.length);
			System.arraycopy(localDecls, 0, tempNames, names.length
				+ paramNames.length, localDecls.length);

			names = tempNames;
		}

		return names;
	}

	/**
	 * Returns the rendered first name of each declaration in declaration order, skipping
	 * declarations with no name or an empty rendered name. With a type filter set, a declaration
	 * is kept only if its declared type is a subtype of the filter in the chosen class model. Any
	 * NdTemplateException raised while checking one declaration drops just that declaration.
	 */
	String[] collectValues(NdProviderContext context, NdNamedContentVisitor vis,
		NdNamedContent[] decls)
		throws NdTemplateException
	{

		if (!templateLoaded)
			resolveTemplate(context);

		Vector v = new Vector();
		ClassModel typeContext = null;

		if (typeDefinition != null) {
			NdInstantiationElement e = context.getCurrentElement();
			// The class model comes from the current element's instantiation template, or from the
			// structured template's root template when there is no current element.
			NdTemplate typeContextTmpl =
				(e != null) ? e.getInstantiation().getTemplate() : template
						.getRootTemplate();

			typeContext = typeContextCache.getClassModel(typeContextTmpl);

			// A dynamic model is rebuilt from the current instantiation instead of using the
			// cached one; without a current element, the cached model is kept.
			if (typeContext.isDynamic() && e != null) {
				// typecontext is based in the dynamic context --- need to load up
				// the instantiation

				typeContext = new ClassModel();
				typeContext.loadInstantiation(e.getInstantiation());
			}
		}

		for (int i = 0; i < decls.length; i++) {
			NdNamedContent[] names = vis.findAll(decls[i], "name");

			if (typeDefinition != null) {
				try {
					NdNamedContent[] typeDecls = null;

					// The kind of filter picks which declared type to inspect. A container filter
					// reads type items outside array and association items, an array filter reads
					// array items and an association filter reads association items. Any other
					// filter finds nothing, so the declaration is skipped.
					if (typeDefinition.isContainer()) {
						String[] containers = new String[]{
								"array", "association"};

						typeDecls =
							vis.findAllExcluding(decls[i], "type",
								containers);
					} else if (typeDefinition.isArray()) {
						typeDecls = vis.findAll(decls[i], "array");
					} else if (typeDefinition.isAssociation()) {
						typeDecls =
							vis.findAll(decls[i], "association");
					}

					if (typeDecls != null && typeDecls.length > 0) {
						SrlType t =
							SrlType.parse(TypeSpecs.readTypeName(typeDecls[0]));
						// Before the subtype test, the declared type gets the opposite negation
						// rule to the filter: it is negated only when bounded.
						t.setNegated(!t.isUnbounded());

						if (typeContext.isSubtypeOf(t, typeDefinition)
							&& names.length > 0) {

							String name = vis.renderContent(names[0]);

							if (name.length() > 0)
								v.addElement(name);
						}
					}
				} catch (NdTemplateException e) {
					// do nothing
				}
			} else if (typeNotAvailable) {
				// With no filter but the type argument flagged not available, a missing dynamic
				// argument is reported for the type.
				missingDynamicArgument(ARG_TYPE_NAME, context);
			} else if (names.length > 0) {
				String name = vis.renderContent(names[0]);

				if (name.length() > 0)
					v.addElement(name);
			}
		}

		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	// DynamicObjectModelChecker API

	public boolean isObjectModelDynamic(NdPlaceholder placeholder)
	{

		// Returns true when the placeholder sits in a variable or ruleset name, in a parameter
		// name under a ruleset's parameters group, or inside a variable's or parameter's declared
		// type. Anything else, including a placeholder with no named ancestor, gives false.
		NdNamedContent parentItem = findNamedParent(placeholder);

		if (parentItem == null)
			return false;

		String itemName = parentItem.getName();

		if (itemName.equals("name")) {
			NdNamedContent grandparent = findNamedParent(parentItem);

			if (grandparent != null) {
				String grandparentName = grandparent.getName();

				if (grandparentName.equals("variable")
					|| grandparentName.equals("ruleset")) {
					return true;
				} else if (grandparentName.equals("parameter")) {
					NdNamedContent grandgrandparent =
						findNamedParent(grandparent);

					if (grandgrandparent != null) {
						String grandgrandparentName =
							grandgrandparent.getName();

						if (grandgrandparentName.equals("parameters")) {
							NdNamedContent ggg =
								findNamedParent(grandgrandparent);

							if (ggg != null) {
								String gggName = ggg.getName();

								if (gggName.equals("ruleset"))
									return true;
							}
						}
					}
				}
			}
		} else if (itemName.equals("type") || itemName.equals("array")
			|| itemName.equals("association")) {
			// Nested container wrappers are climbed past to find the declaration that owns the
			// type. For example, a type inside an array inside an association inside a variable
			// climbs past the array and the association and stops at the variable, giving true.
			NdNamedContent decl = findNamedParent(parentItem);

			while (true) {

				if (decl == null)
					break;

				itemName = decl.getName();

				if (itemName.equals("array")
					|| itemName.equals("association")
					|| itemName.equals("assoc-from")
					|| itemName.equals("assoc-to"))
				{
					decl = findNamedParent(decl);
				} else {
					break;
				}
			}

			if (decl != null
				&& (itemName.equals("variable") || itemName.equals("parameter")))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts from the parent, never the element itself, and climbs past unnamed elements until it
	 * finds a named one. A null input, or no named ancestor, gives null.
	 */
	private NdNamedContent findNamedParent(NdContentElement e)
	{

		while (true) {

			if (e == null)
				return null;

			e = e.getParent();
			if (e != null && e.isNamedContent())
				return (NdNamedContent)e;
		}
	}

	public boolean isObjectModelDynamic(NdContentContainer container)
	{

		NdNamedContentVisitor vis = new NdNamedContentVisitor();

		if (vis.findAll(container, "variable").length != 0) {
			// doesn't matter whether the variable is nested or not; the presence
			// of a local variable means that the object model is dynamic

			return true;
		}

		// check for ruleset parameters

		NdNamedContent[] parameters = vis.findAll(container, "parameter");

		// A parameter counts only when its named parent is a parameters group whose own named
		// parent is a ruleset; parameters anywhere else are ignored.
		for (int i = 0; i < parameters.length; i++) {
			NdNamedContent parameterGroup =
				findNamedParent(parameters[i]);

			if (parameterGroup != null
				&& parameterGroup.getName().equals("parameters")) {
				NdNamedContent ruleset = findNamedParent(parameterGroup);

				if (ruleset != null && ruleset.getName().equals("ruleset"))
					return true;
			}
		}

		return false;
	}

	public Object getDeterminatorType()
	{

		return determinatorKey;
	}

	// NdDesignProvider API

	public String getDisplayName(NdProviderContext context)
		throws NdTemplateException
	{

		return NdStrings.getText("VariablesProviderDisplayName");
	}

	public String getDescription(NdProviderContext context)
		throws NdTemplateException
	{

		return NdStrings.getText("VariablesProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
		throws NdTemplateException
	{

		return "VariablesProvider";
	}

	/**
	 * Builds the design-time descriptors in the order template, ruleset, type. Only the template
	 * is mandatory, and the ruleset argument names the template as the argument it depends on.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException
	{

		NdDesignProviderStructuredTemplateArg templateArg =
			new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);

		templateArg.setDisplayName(NdStrings
				.getText("VariablesTemplateArgDisplayName"));
		templateArg.setDescription(NdStrings
				.getText("VariablesTemplateArgDescription"));
		templateArg.setGlobalTemplateAllowed(true);
		templateArg.setLocalTemplateAllowed(true);
		templateArg.setTemplateImported(true);
		templateArg.setMandatory(true);
		templateArg.setAllowedTemplateFamilies(new String[]{
			"Project Items Template"});

		NdDesignProviderSrlTypeArg typeArg =
			new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);

		typeArg.setDisplayName(NdStrings
				.getText("VariablesTypeNameArgDisplayName"));
		typeArg.setDescription(NdStrings
				.getText("VariablesTypeNameArgDescription"));
		typeArg.setTypeFlags(27);

		NdDesignProviderSrlEntityArg rulesetArg =
			new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);

		rulesetArg.setDisplayName(NdStrings
				.getText("VariablesRulesetArgDisplayName"));
		rulesetArg.setDescription(NdStrings
				.getText("VariablesRulesetArgDescription"));
		rulesetArg.setTypes(new String[]{"ruleset"});
		rulesetArg.setDependentArgNames(new String[]{ARG_TEMPLATE});
		rulesetArg.setMandatory(false);

		return new NdDesignProviderArg[]{
			templateArg, rulesetArg, typeArg};
	}
}
