/*
 * Supplies a template component with a constrained list of template names chosen at design time.
 * setArgs splits the configured arguments into direct element names and references to other
 * list-valued templates, keeping their order by storing null placeholders. collectAllowedValues
 * expands each placeholder by asking the referenced template's own list provider for its values,
 * then passes the result through filterTemplateNames. getAllowedInstantiationValues guards that
 * expansion against cyclic references through the context's invoker tracking. Validation and
 * display conversion resolve names through the context's template lookup, and the fields filled by
 * setArgs stay in use until reset clears them.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Provider for list of templates. List of allowed templates is configured in
 * design time, actual template can be chosen in runtime. Type of component can
 * be restricted using one or more filters. Can take name of other list as
 * argument
 */

public class NdTemplateListProvider extends NdDefaultConstrainedListProvider
		implements
			NdTemplateDefItemTypes,
			NdDesignProvider,
			NdProviderArgInfo {

	/** Argument name */
	public final static String ARG_ELEMENT = "element";

	/** Argument name */
	public final static String ARG_LIST = "list";

	/**
	 * Static table keyed by argument name; getDescriptor reads it and setArgs recognises the same
	 * two names.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

	static {
		argDescriptors.put(ARG_ELEMENT, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, true));
		argDescriptors.put(ARG_LIST, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, true));
	}

	/**
	 * Element names in argument order, with null at each list reference; the count of nulls equals
	 * listNames.length, which collectAllowedValues relies on when advancing k.
	 */
	private String[] elementValues;
	/**
	 * Parallel to listArgs: index k holds the name and the static argument of the k-th list
	 * reference. Both stay null after reset when no list argument is given.
	 */
	private NdName[] listNames;
	private NdProviderStaticArg[] listArgs;
	/**
	 * Set by initialize, which collectAllowedValues calls on first use.
	 */
	private boolean initialized;

	public NdTemplateListProvider() {
		super();
	}

	/**
	 * Get descriptor of named provider argument
	 */
	public NdProviderArgDescriptor getDescriptor(String argumentName)
			throws NdTemplateException {
		// An unknown argument name raises an exception rather than returning null.
		NdProviderArgDescriptor result
				= (NdProviderArgDescriptor)argDescriptors.get(argumentName);
		if (result == null)
			throw new NdTemplateException(NdStrings.formatWithTwo(
					"InvalidArgumentName", argumentName, getClass().getName()));

		return result;
	}

	/**
	 * Get type of provider
	 */
	public String getProviderType(NdProviderContext context) {
		return "Template list provider";
	}

	/**
	 * Get value type of template component that uses provider
	 */
	public int getValueType(NdProviderContext context) {
		return 1;
	}

	/**
	 * After reset, setArgs must run again before values are collected, because
	 * collectAllowedValues reads elementValues.
	 */
	public void reset(NdProviderContext context) throws NdTemplateException {
		elementValues = null;
		listNames = null;
		listArgs = null;
		initialized = false;
	}

	/**
	 * Stores element names and referenced list names from provider arguments
	 */
	public void setArgs(NdProviderContext mgr, NdProviderStaticArg[] args)
			throws NdTemplateException {
		// These locals shadow the listNames and listArgs fields, so the fields are assigned
		// through this below.
		Vector elements = new Vector();
		Vector listNames = new Vector();
		Vector listArgs = new Vector();

		NdRepository repository = mgr.getTemplateManager().getRepository();
		for (int i = 0; i < args.length; i++) {
			String name = args[i].getName();
			String value = args[i].getValue();
			// Null or empty values are skipped and leave no position, and arguments with other
			// names are ignored. Example: element=A, list=L1, element=B gives elementValues [A,
			// null, B] and listNames [L1].
			if (value != null && value.length() != 0) {
				if (name.equals(ARG_ELEMENT)) {
					elements.addElement(args[i].getValue());
				} else if (name.equals(ARG_LIST)) {
					listArgs.addElement(args[i]);
					listNames
							.addElement(NdName.createName(
									args[i].getValue(), repository));
					// null marks the position of a referenced list
					elements.addElement(null);
				}
			}
		}

		this.elementValues = new String[elements.size()];
		elements.copyInto(this.elementValues);

		// The list arrays are allocated only when at least one list reference exists;
		// collectAllowedValues treats null listNames as the plain case.
		if (listNames.size() > 0) {
			this.listArgs = new NdProviderStaticArg[listArgs.size()];
			listArgs.copyInto(this.listArgs);
			this.listNames = new NdName[listNames.size()];
			listNames.copyInto(this.listNames);
		}
	}

	/**
	 * Marks provider as initialized
	 */
	protected void initialize(NdProviderContext mgr)
			throws NdTemplateException {
		// Subclasses may override this to prepare state before values are first collected.
		initialized = true;
	}

	/**
	 * Looks up template by name
	 */
	protected NdTemplate locateTemplate(NdProviderContext mgr,
			String templateName)
			throws NdTemplateException {
		try {
			// The lookup passes no static argument, unlike the list lookups in
			// collectAllowedValues.
			return mgr.lookupTemplate(templateName, null);
		} catch (NdInvalidTemplateException e) {
			throw new NdTemplateException(e);
		}
	}

	/**
	 * Convert static instantiation value to displayable value
	 */
	public Object convertToDisplayValue(NdProviderContext mgr,
			String instantiationValue) throws NdTemplateException {
		return locateTemplate(mgr, instantiationValue).getDisplayValue();
	}

	/**
	 * Convert display value to instantiation value
	 */
	public String convertFromDisplayValue(NdProviderContext mgr,
			Object displayValue)
			throws NdTemplateException {
		// The display value is cast to String. The first allowed name whose template display value
		// matches is returned, so duplicate display names resolve to the earliest allowed name.
		String displayName = (String)displayValue;
		String[] allowedValues = collectAllowedValues(mgr);
		for (int i = 0; i < allowedValues.length; i++) {
			if (locateTemplate(mgr, allowedValues[i])
					.getDisplayValue()
					.equals(displayValue)) {
				return allowedValues[i];
			}
		}

		// No allowed template matched; the message names the valued template currently on the
		// context.
		throw new NdTemplateException(NdStrings.formatWithOne(
				"NotMatchingTemplateName", mgr.getValuedTemplate()
						.getInternalName()));
	}

	/**
	 * Builds the allowed names by expanding list references in place, then applies
	 * filterTemplateNames.
	 */
	private String[] collectAllowedValues(NdProviderContext ctx) throws NdTemplateException {
		if (!initialized) {
			initialize(ctx);
		}

		String[] result;
		if (listNames != null) {
			Vector allowedValues = new Vector();

			int k = 0;
			ctx.getValuedTemplate();
			// k indexes listNames and listArgs and advances only at null placeholders.
			for (int elementIndex = 0; elementIndex < elementValues.length; elementIndex++) {
				String currentElement = elementValues[elementIndex];
				if (currentElement != null) {
					allowedValues.addElement(currentElement);
				} else {
					NdTemplate delegate = null;
					try {
						// The list is looked up with its static argument, so that argument applies
						// to the referenced template.
						delegate = ctx.lookupTemplate(listNames[k],
							listArgs[k]);

						// A referenced template must be valued, or it has no provider to supply a
						// list.
						if (!delegate.isValued()) {
							throw new NdTemplateException(NdStrings
									.formatWithOne(
											"DelegatedTemplateNotConstrained",
											listNames[k]));
						}
					} catch (NdInvalidTemplateException e) {
						throw new NdTemplateException(e);
					}

					NdTemplateValueProvider innerProvider = null;
					try {
						// The delegate is pushed onto the context so that the nested provider
						// treats it as its own valued template, with the current element carried
						// over unchanged.
						innerProvider = ((NdValuedTemplate)delegate)
								.getProvider(false);
						ctx.pushValuedTemplate((NdValuedTemplate)delegate);
						ctx.pushCurrentElement(ctx.getCurrentElement());
						// Only nested list providers are accepted; any other provider type is
						// rejected with the same message as a non-valued template.
						if (innerProvider instanceof NdTemplateListProvider) {
							NdTemplateListProvider provider
									= (NdTemplateListProvider)innerProvider;
							// This goes through the public method so that its recursion guard
							// applies: a list that references itself, directly or indirectly,
							// throws instead of looping.
							String[] values
									= provider
											.getAllowedInstantiationValues(ctx);

							for (int j = 0; j < values.length; j++) {
								// Null entries from the nested list are dropped.
								if (values[j] != null) {
									allowedValues.addElement(values[j]);
								}
							}
						} else {
							throw new NdTemplateException(NdStrings
									.formatWithOne(
											"DelegatedTemplateNotConstrained",
											listNames[k]));
						}
					} finally {
						// The pops and the release run only when a provider was obtained, since
						// the pushes happen after getProvider. Example: [A, null, B] with L1
						// yielding [C, D] ends as [A, C, D, B].
						if (innerProvider != null) {
							ctx.popValuedTemplate();
							ctx.popCurrentElement();

							((NdValuedTemplate)delegate)
									.releaseProvider();
						}
					}

					k++;
				}
			}

			result = new String[allowedValues.size()];
			allowedValues.copyInto(result);
		} else {
			// A copy is made so that a filter which changes the array cannot alter elementValues.
			result = new String[elementValues.length];
			System.arraycopy(elementValues, 0, result, 0,
					elementValues.length);
		}

		return filterTemplateNames(ctx, result);
	}

	/**
	 * Filters template names. Is called by collectAllowedValues on the
	 * collected names
	 */
	protected String[] filterTemplateNames(NdProviderContext ctx,
			String[] templateNames)
			throws NdTemplateException {
		// By default nothing is filtered; subclasses override this to restrict the names.
		return templateNames;
	}

	/**
	 * Check if provided instantiation value is valid
	 */
	public boolean validateInstantiationValue(NdProviderContext ctx,
			String instantiationValue)
			throws NdTemplateException {
		// A provider with no allowed names accepts a null or empty value.
		String[] allowedValues = collectAllowedValues(ctx);
		if (allowedValues.length == 0 
			&& (instantiationValue == null 
				|| instantiationValue.length() == 0)) {
			return true;
		}

		NdTemplate template = null;
		try {
			// A value that does not resolve to a template is invalid.
			template = locateTemplate(ctx, instantiationValue);
		} catch (NdTemplateException e) {
			//ignore
			return false;
		}

		boolean result = false;
		for (int i = 0; i < allowedValues.length; i++) {
			try {
				// Templates are compared by identity, so two different names resolving to the same
				// template count as a match; allowed names that fail to resolve are skipped.
				if (template == locateTemplate(ctx, allowedValues[i])) {
					result = true;
					break;
				}
			} catch (NdTemplateException e) {
				//ignore
			}
		}

		return result;
	}

    /**
     * Gets list of instantiation values that are allowed by this provider in
     * given context
     */
    public String[] getAllowedInstantiationValues(NdProviderContext ctx)
		    throws NdTemplateException {
        String[] result;

        // The context records active invokers, so re-entry through a nested list reference is
        // detected here.
        if (ctx.isInvoked(this))
            throw new NdProviderRecursiveInvocationException(this, ctx);

        try {
            // The finally block removes the invoker even when collection throws; otherwise later
            // calls would wrongly be reported as recursive.
            ctx.setInvoker(this);

            result = collectAllowedValues(ctx);
        } finally {
            ctx.removeInvoker(this);
        }

        return result;
    }

    /**
     * Gets localized display name of provider
     */
    public String getDisplayName(NdProviderContext ctx) throws NdTemplateException {
        return NdStrings.getText("TemplateListProviderDisplayName");
    }

    /**
     * Get provider's description
     */
    public String getDescription(NdProviderContext ctx) throws NdTemplateException {
        return NdStrings.getText("TemplateListProviderDescription");
    }

    /**
     * Get name used to refer to template value provider in properties
     */
    public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException {
        return "TemplateListProvider"; //$NON-NLS-1$
    }

    /**
     * Describes arguments supported by template value provider
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx)
		    throws NdTemplateException {
		// The element argument allows multiple global or local template references from the listed
		// families.
		NdDesignProviderStructuredTemplateArg elementArg
				= new NdDesignProviderStructuredTemplateArg(ARG_ELEMENT);
		elementArg.setDisplayKey("TemplateReference");
        elementArg.setDisplayName(NdStrings.getText("ListElementArgDisplayName"));
        elementArg.setNewCmdName(NdStrings.getText("NewListElementArgDisplayName"));
		elementArg.setDescription(NdStrings
				.getText("StructuredTemplateElementArgDescription"));
		elementArg.setAllowedTemplateFamilies(new String[]{
		        "Code Template",
		        "Information template",
		        "Enumeration Items Template",
		        "Name Template",
				"Properties Template",
				"Project Items Template",
		        "Ruleset Items Template"});
		elementArg.setGlobalTemplateAllowed(true);
		elementArg.setLocalTemplateAllowed(true);
		elementArg.setGroup(NdStrings.getText("Template"));
		elementArg.setMultiple(true);
		elementArg.setTemplateImported(false);
		// Both arguments declare the same exclusion filters by name.
		elementArg.setExclusionFilters(new String[]{
				"parent-filter",
				"duplicate-template-filter"});

		// The list argument accepts only list-valued templates whose provider is this class,
		// matching the check in collectAllowedValues.
		NdDesignProviderValuedTemplateArg listArg = new NdDesignProviderValuedTemplateArg(
				ARG_LIST);
		listArg.setDisplayKey("TemplateListReference");
        listArg.setDisplayName(NdStrings.getText("ListListArgDisplayName"));
        listArg.setNewCmdName(NdStrings.getText("NewListListArgDisplayName"));
		listArg.setDescription(NdStrings.getText("StructuredTemplateListArgDescription"));
		listArg.setGlobalTemplateAllowed(true);
		listArg.setLocalTemplateAllowed(true);
		listArg.setGroup(NdStrings.getText("TemplateList"));
		listArg.setMultiple(true);
		listArg.setTemplateImported(false);
		listArg.setListValuedTemplateAllowed(true);
		listArg.setNonListValuedTemplateAllowed(false);
		listArg.setAllowedProviderClassName(NdTemplateListProvider.class
				.getName());
		listArg.setExclusionFilters(new String[]{
				"parent-filter",
				"duplicate-template-filter"});

		return new NdDesignProviderArg[]{elementArg, listArg};
	}

}
