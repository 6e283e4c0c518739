/*
 * Supplies the names a placeholder may take from the "srl" content section of the structured
 * template named by the template argument. reset clears all state and fetches the manager's
 * TemplateStateCache, and setArgs records the template, type and ruleset arguments. The first call
 * to getAllowedInstantiationValues or collectValues resolves the template, which stays resolved
 * until the next reset. collectValues turns variable or parameter declarations into names, keeping
 * only those whose declared type is a subtype of the type argument when one is set. The
 * isObjectModelDynamic methods tell whether a placeholder or container lies in the declarations
 * read here.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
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
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdVariablesProvider extends NdDefaultConstrainedListProvider
		implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicEntityProvider, NdProviderArgInfo {
	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_TYPE_NAME = "type";
	public static final String ARG_RULESET_NAME = "ruleset";
	/**
	 * Shared by every instance and handed out unchanged by getDeterminatorType.
	 */
	private static final DeterminatorKey determinatorKey = new DeterminatorKey(null);
	/**
	 * Lookup table for getDescriptor; any name not put here in the static block is rejected as
	 * unsupported.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0F);

	static {
		argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Entity names reported by getDynamicEntityNames; they are the two declaration kinds that
	 * isObjectModelDynamic(NdContentContainer) searches for.
	 */
	private static String[] dynamicEntityNames = { "variable", "parameter" };
	private NdRepositoryItemReference templateRef;

	private NdProviderStaticArg templateArg;

	private NdStructuredTemplate structuredTemplate;
	private String rulesetName;
	private SrlType srlType;
	/**
	 * Set by setArgs only when the type argument is blank; when true and no type was parsed,
	 * collectValues reports the type as a missing dynamic argument instead of listing names.
	 */
	private boolean typeNotAvailable;
	private NdTemplateException typeNotAvailableReason;
	/**
	 * Set only when the ruleset argument is blank; resolveTemplate then reports the ruleset as a
	 * missing dynamic argument.
	 */
	private boolean rulesetNotAvailable;
	private NdTemplateException rulesetNotAvailableReason;
	/**
	 * Guards the lazy lookup in resolveTemplate; it is set only after a successful lookup, so a
	 * failed lookup is retried on the next call, and reset clears it.
	 */
	private boolean templateResolved;
	/**
	 * Assigned only in reset, so reset must run before collectValues is called with a type
	 * argument set.
	 */
	private TemplateStateCache typeCache;

	/**
	 * Looks the name up in the static table; unknown names raise NdUnsupportedProviderArgException
	 * rather than returning null.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
		NdProviderArgDescriptor desc = (NdProviderArgDescriptor) argDescriptors.get(argName);

		if (desc == null) {
			throw new NdUnsupportedProviderArgException(
					NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
		}

		return desc;
	}

	public String getProviderType(NdProviderContext ctx) throws NdTemplateException {
		return "Variables provider";
	}

	/**
	 * Brings the instance back to its unconfigured state so it can be reused; setArgs never clears
	 * earlier values itself.
	 */
	public void reset(NdProviderContext ctx) throws NdTemplateException {
		this.templateRef = null;
		this.templateArg = null;
		this.structuredTemplate = null;
		this.srlType = null;
		this.typeNotAvailable = false;
		this.typeNotAvailableReason = null;
		this.templateResolved = false;
		this.rulesetName = null;
		this.rulesetNotAvailable = false;
		this.rulesetNotAvailableReason = null;
		this.typeCache = TemplateStateCache.getInstance(ctx.getTemplateManager());
	}

	/**
	 * Unrecognised argument names are skipped, and a repeated name overwrites the earlier value. A
	 * blank template value still stores the argument but leaves templateRef as it was, which after
	 * reset is null.
	 */
	public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] argValues) throws NdTemplateException {
		for (int argNo = 0; argNo < argValues.length; argNo++) {
			String name = argValues[argNo].getName();
			String value = argValues[argNo].getValue();

			if (name.equals(ARG_TEMPLATE)) {
				this.templateArg = argValues[argNo];

				if ((value != null) && (value.length() != 0)) {
					this.templateRef = createRepositoryItemReference(ctx, value);
				}
			} else if (name.equals(ARG_TYPE_NAME)) {
				if ((value != null) && (value.length() != 0)) {
					try {
						this.srlType = SrlType.parse(value);
						// parse always returns a type with optional false, so this line alone
						// decides it: the requested type is optional exactly when it is
						// single-valued.
						this.srlType.setOptional(this.srlType.isSingleValue());
					} catch (NdTypeParsingException ex) {
						// Not a parsable SRL type: treat the value as a plain type name
						this.srlType = new ScalarTypeName(value);
					}
				} else {
					// A blank type leaves srlType null, so names are not type-filtered; the
					// not-available flag decides whether collectValues reports the argument as
					// missing instead.
					this.typeNotAvailable = argValues[argNo].isNotAvailable();
					this.typeNotAvailableReason = argValues[argNo].getNotAvailableReason();
				}
			} else if (name.equals(ARG_RULESET_NAME)) {
				if ((value != null) && (value.length() != 0)) {
					this.rulesetName = value;
				} else {
					this.rulesetNotAvailable = argValues[argNo].isNotAvailable();
					this.rulesetNotAvailableReason = argValues[argNo].getNotAvailableReason();
				}
			}
		}
	}

	/**
	 * Names are used as content values unchanged.
	 */
	public String convertToContentValue(NdProviderContext ctx, String name) throws NdTemplateException {
		return name;
	}

	private void resolveTemplate(NdProviderContext context) throws NdTemplateException {
		if (getTemplateRef(context) == null) {
			missingArgument(ARG_TEMPLATE, context);
		}

		// A ruleset argument that is merely blank means no ruleset filter; only one flagged as not
		// available is reported.
		if ((getRulesetName(context) == null) && (this.rulesetNotAvailable)) {
			missingDynamicArgument(ARG_RULESET_NAME, context, this.rulesetNotAvailableReason);
		}
		try {
			// The lookup result is cast here, so a template of another kind surfaces as
			// ClassCastException and is reported as not structured below.
			this.structuredTemplate = ((NdStructuredTemplate) context
					.lookupTemplate(getTemplateRef(context), this.templateArg));

			if (this.structuredTemplate == null) {
				throw new NdTemplateException(NdStrings.formatOne("UnableToLocateTemplate",
						TemplateLocationNames.describeReference(getTemplateRef(context),
								context.getTemplateManager().getRepository())));
			}

			this.templateResolved = true;
		} catch (NdInvalidTemplateException ex) {
			throw new NdTemplateException(ex);
		} catch (ClassCastException ex) {
			throw new NdTemplateException(NdStrings.formatOne("NotAStructuredTemplate",
					TemplateLocationNames.describeReference(getTemplateRef(context),
							context.getTemplateManager().getRepository())));
		}
	}

	/**
	 * Both accessors ignore the context and return the argument fields;
	 * getAllowedInstantiationValues reads rulesetName directly, so overriding getRulesetName
	 * affects only the check in resolveTemplate.
	 */
	protected NdRepositoryItemReference getTemplateRef(NdProviderContext context) {
		return this.templateRef;
	}

	protected String getRulesetName(NdProviderContext context) {
		return this.rulesetName;
	}

	public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
		String[] values = null;

		if (!this.templateResolved) {
			resolveTemplate(context);
		}

		// When the cached section is static it is used as is.
		DynamicContentSection cachedSection = SectionCache.getInstance(this.structuredTemplate.getManager(), "srl")
				.getSection(this.structuredTemplate, this);
		NdContentSection section = cachedSection;

		if (cachedSection.isDynamic()) {
			// Resolve the section against the enclosing instantiation of the template
			NdInstantiationElement target;
			// Walks up from the current element to the nearest instantiation whose template is
			// this exact template object; if none is found, the cached section is kept.
			for (target = context.getCurrentElement(); (target != null)
					&& (target.getTemplate() != this.structuredTemplate); target = target.getParent());
			if (target != null) {
				// A recursive resolve keeps the cached section, while any other resolve failure
				// falls back to the partial section carried by the exception.
				try {
					section = target.resolveContentSection("srl", false, true, null);
				} catch (NdRecursiveResolveException ex) {
				} catch (NdTemplateResolveException ex) {
					section = ex.getContentSection();
				}

			}

		}

		// section is null only when the dynamic resolution yielded none; the result is then an
		// empty array, never null.
		if (section == null) {
			return new String[0];
		}
		NamedContentExtractor extractor = new NamedContentExtractor();

		// Top-level variables only: declarations nested under a ruleset or function are passed as
		// exclusions.
		NdNamedContent[] variables = extractor.findNamedContentsExcluding(section, "variable",
				new String[] { "ruleset", "function" });

		values = collectValues(context, extractor, variables);

		// With a ruleset argument the result is the top-level variables, then that ruleset's
		// parameters, then its variables; for example 2, 1 and 3 names give an array of 6 with the
		// parameter at index 2.
		if (this.rulesetName != null) {
			NdNamedContent ruleset = extractor.findSection(section, "ruleset", "name", this.rulesetName);

			String[] parameters = collectValues(context, extractor, extractor.findNamedContents(ruleset, "parameter"));

			variables = extractor.findNamedContents(ruleset, "variable");
			String[] rulesetVariables = collectValues(context, extractor, variables);
			String[] rulesetValues = new String[values.length + parameters.length + rulesetVariables.length];

			System.arraycopy(values, 0, rulesetValues, 0, values.length);
			System.arraycopy(parameters, 0, rulesetValues, values.length, parameters.length);
			System.arraycopy(rulesetVariables, 0, rulesetValues, values.length + parameters.length,
					rulesetVariables.length);

			values = rulesetValues;
		}
		return values;
	}

	/**
	 * Returns the text of the first name child of each entry, skipping entries with no name or an
	 * empty one; order follows contentList and duplicates are kept.
	 */
	String[] collectValues(NdProviderContext context, NamedContentExtractor extractor, NdNamedContent[] contentList)
			throws NdTemplateException {
		if (!this.templateResolved) {
			resolveTemplate(context);
		}

		Vector names = new Vector();
		ObjectModelResolver resolver = null;

		// The resolver that answers subtype checks comes from the cached state of the current
		// element's template, or of the structured template's root when there is no current
		// element; a dynamic state is replaced by a fresh resolver loaded from the current
		// instantiation.
		if (this.srlType != null) {
			NdInstantiationElement current = context.getCurrentElement();

			NdTemplate currentTemplate = (current != null) ? current.getInstantiation().getTemplate()
					: this.structuredTemplate.getRootTemplate();

			resolver = this.typeCache.getState(currentTemplate);

			if ((resolver.isDynamic()) && (current != null)) {
				resolver = new ObjectModelResolver();
				resolver.loadInstantiation(current.getInstantiation());
			}

		}

		for (int contentNo = 0; contentNo < contentList.length; contentNo++) {
			NdNamedContent[] nameArray = extractor.findNamedContents(contentList[contentNo], "name");

			if (this.srlType != null) {
				// Any NdTemplateException while checking one entry drops only that entry, and the
				// loop goes on with the next.
				try {
					NdNamedContent[] typeContents = null;

					// Which child holds the declared type depends on the requested kind; when none
					// of the three kinds matches, typeContents stays null and the entry is
					// skipped.
					if (this.srlType.isArrayOrAssociation()) {
						String[] otherNames = { "array", "association" };
						typeContents = extractor.findNamedContentsExcluding(contentList[contentNo], "type", otherNames);
					} else if (this.srlType.isArray()) {
						typeContents = extractor.findNamedContents(contentList[contentNo], "array");
					} else if (this.srlType.isAssociation()) {
						typeContents = extractor.findNamedContents(contentList[contentNo], "association");
					}

					if ((typeContents != null) && (typeContents.length > 0)) {
						// Only the first type child is used; its spec is reparsed so the resolver
						// can compare two SrlType values.
						SrlType qtyp = SrlType.parse(ContentTypeSpecs.formatSpec(typeContents[0]));
						qtyp.setOptional(!qtyp.isSingleValue());

						if (resolver.isSubtype(qtyp, this.srlType)) {
							if (nameArray.length > 0) {
								String name = extractor.extractText(nameArray[0]);

								if (name.length() > 0) {
									names.addElement(name);
								}
							}
						}
					}
				} catch (NdTemplateException ignore) {
				}
			} else if (this.typeNotAvailable) {
				// This runs once per entry, so with an empty contentList a missing type argument
				// goes unreported.
				missingDynamicArgument(ARG_TYPE_NAME, context, this.typeNotAvailableReason);
			} else if (nameArray.length > 0) {
				String name = extractor.extractText(nameArray[0]);

				if (name.length() > 0) {
					names.addElement(name);
				}
			}
		}
		String[] results = new String[names.size()];

		names.copyInto(results);

		return results;
	}

	/**
	 * True when the placeholder lies in the name of a variable or ruleset, in the name of a
	 * parameter inside a ruleset's parameters, or in a type, array or association belonging to a
	 * variable or parameter.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
		NdNamedContent parent = getParentNamedContent(placeholder);

		if (parent == null) {
			return false;
		}
		String parentName = parent.getName();

		if (parentName.equals("name")) {
			parent = getParentNamedContent(parent);

			if (parent != null) {
				String parentParentName = parent.getName();

				if ((parentParentName.equals("variable")) || (parentParentName.equals("ruleset")))
					return true;
				if (parentParentName.equals("parameter")) {
					parent = getParentNamedContent(parent);

					if ((parent != null) && (parent.getName().equals("parameters"))) {
						parent = getParentNamedContent(parent);

						if ((parent != null) && (parent.getName().equals("ruleset")))
							return true;
					}
				}
			}
		} else if ((parentName.equals("type")) || (parentName.equals("array"))
				|| (parentName.equals("association"))) {
			// Skips nested array, association, assoc-from and assoc-to levels; for example a type
			// inside an association inside a variable ends the walk at the variable and returns
			// true, while a type directly under a function returns false.
			for (parent = getParentNamedContent(parent); parent != null; parent = getParentNamedContent(parent)) {
				parentName = parent.getName();

				if ((!parentName.equals("array")) && (!parentName.equals("association"))
						&& (!parentName.equals("assoc-from")) && (!parentName.equals("assoc-to")))
					break;
			}
			if ((parent == null) || ((!parentName.equals("variable")) && (!parentName.equals("parameter")))) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Starts from the element's parent, never the element itself, and skips elements that are not
	 * named content; returns null at the top or for a null element.
	 */
	private NdNamedContent getParentNamedContent(NdContentElement element) {
		while (element != null) {
			element = element.getParent();

			if ((element != null) && (element.isNamedContent())) {
				return ((NdNamedContent) element);
			}
		}
		return null;
	}

	/**
	 * True if the container holds any variable, or a parameter whose nearest named ancestors are
	 * parameters and then ruleset; parameters found elsewhere do not count.
	 */
	public boolean isObjectModelDynamic(NdContentContainer container) {
		NamedContentExtractor extractor = new NamedContentExtractor();

		if (extractor.findNamedContents(container, "variable").length != 0) {
			return true;
		}

		NdNamedContent[] parameters = extractor.findNamedContents(container, "parameter");

		for (int paramNo = 0; paramNo < parameters.length; paramNo++) {
			NdNamedContent parent = getParentNamedContent(parameters[paramNo]);

			if ((parent != null) && (parent.getName().equals("parameters"))) {
				parent = getParentNamedContent(parent);

				if ((parent != null) && (parent.getName().equals("ruleset"))) {
					return true;
				}
			}

		}

		return false;
	}

	public Object getDeterminatorType() {
		return determinatorKey;
	}

	public String[] getDynamicEntityNames() {
		return dynamicEntityNames;
	}

	public String getDisplayName(NdProviderContext ctx) throws NdTemplateException {
		return NdStrings.getString("VariablesProviderDisplayName");
	}

	public String getDescription(NdProviderContext ctx) throws NdTemplateException {
		return NdStrings.getString("VariablesProviderDescription");
	}

	public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException {
		return "VariablesProvider";
	}

	/**
	 * Returned in the order template, ruleset, type; the template argument is mandatory, while the
	 * ruleset argument is optional and listed as dependent on the template argument.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException {
		NdDesignProviderStructuredTemplateArg templateArgDesc = new NdDesignProviderStructuredTemplateArg(
				"template");

		templateArgDesc.setDisplayName(NdStrings.getString("VariablesTemplateArgDisplayName"));
		templateArgDesc.setDescription(NdStrings.getString("VariablesTemplateArgDescription"));
		templateArgDesc.setGlobalTemplateAllowed(true);
		templateArgDesc.setLocalTemplateAllowed(true);
		templateArgDesc.setTemplateImported(true);
		templateArgDesc.setMandatory(true);
		templateArgDesc.setAllowedTemplateFamilies(new String[] { "Project Items Template" });

		NdDesignProviderSrlTypeArg typeArgDesc = new NdDesignProviderSrlTypeArg("type");

		typeArgDesc.setDisplayName(NdStrings.getString("VariablesTypeNameArgDisplayName"));
		typeArgDesc.setDescription(NdStrings.getString("VariablesTypeNameArgDescription"));
		typeArgDesc.setTypeFlags(27);

		NdDesignProviderSrlEntityArg rulesetArgDesc = new NdDesignProviderSrlEntityArg("ruleset");

		rulesetArgDesc.setDisplayName(NdStrings.getString("VariablesRulesetArgDisplayName"));
		rulesetArgDesc.setDescription(NdStrings.getString("VariablesRulesetArgDescription"));
		rulesetArgDesc.setTypes(new String[] { "ruleset" });
		rulesetArgDesc.setDependentArgNames(new String[] { "template" });
		rulesetArgDesc.setMandatory(false);

		return new NdDesignProviderArg[] { templateArgDesc, rulesetArgDesc, typeArgDesc };
	}
}
