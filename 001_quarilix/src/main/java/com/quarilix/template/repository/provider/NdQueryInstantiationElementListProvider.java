/*
 * Lists repository instantiations returned by a configured query and converts between their stored
 * values, display values and content values. setArgs records the query, template, parameter and
 * showDisplayPath arguments, and reset clears them. queryInstantiationElements resolves the query
 * instance, runs it through the project's query manager and keeps only the results that are
 * instantiation elements. Stored values have the form "<guid>" or "<guid>.<path>":
 * toInstantiationValue builds them and findElement parses them back. Display values come from the
 * parameter field or the element's display name, with an optional prefix of parent names. Content
 * values come from the parameter field or from a name found in the instance's cached "srl" content
 * section.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultContentVisitor;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderStructuredTemplateArg;
import com.quarilix.template.engine.provider.NdProviderRecursiveInvocationException;
import com.quarilix.template.engine.provider.NdSrlEntityDefinitionsContentFilter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.deploy.proxy.NdFilteredPromProjectProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Instantiation list provider that queries instantiations in the repository.
 */
public class NdQueryInstantiationElementListProvider extends NdDefaultConstrainedListProvider
	implements NdTemplateDefItemTypes, NdDesignProvider, NdLinkedInstantiationElementProvider {

	public static final String ARG_TEMPLATE = "template";
	public static final String ARG_PARAMETER = "parameter";
	public static final String ARG_SHOW_DISPLAY_PATH = "showDisplayPath";

	/**
	 * Set from the "query" argument. When that argument arrives with no value, queryNotAvailable
	 * and its reason are recorded instead, so getQueryInstance can report the missing dynamic
	 * argument.
	 */
	private String queryName;
	private boolean queryNotAvailable;
	private NdTemplateException queryNotAvailableReason;

	/**
	 * Same scheme as the query fields, but for the "parameter" argument. lookupParameterElement
	 * reads these fields.
	 */
	private String parameterName;
	private boolean parameterNotAvailable;
	private NdTemplateException parameterNotAvailableReason;

	private String templateName;
	private boolean showDisplayPath;

	/**
	 * Restores every argument field to its unset state. The context is not used.
	 */
	public void reset(NdProviderContext context) {
		templateName = null;
		queryName = null;
		queryNotAvailable = false;
		queryNotAvailableReason = null;
		parameterName = null;
		parameterNotAvailable = false;
		parameterNotAvailableReason = null;
		showDisplayPath = false;
	}

	/**
	 * Arguments are read in array order, so a later argument with the same name overwrites an
	 * earlier one. An empty or null "query" or "parameter" value records the not-available flag
	 * and reason rather than a name. An empty "template" value leaves templateName as it was.
	 * Unrecognised names are ignored.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) {
		for (int step = 0; step < args.length; step++) {
			String name = args[step].getName();
			String value = args[step].getValue();

			if (name.equals("query")) {
				if (value != null && value.length() > 0) {
					queryName = value;
				} else {
					queryNotAvailable = args[step].isNotAvailable();
					queryNotAvailableReason = args[step].getNotAvailableReason();
				}
			} else if (name.equals(ARG_TEMPLATE)) {
				if (value != null && value.length() > 0) {
					templateName = value;
				}
			} else if (name.equals(ARG_PARAMETER)) {
				if (value != null && value.length() > 0) {
					parameterName = value;
				} else {
					parameterNotAvailable = args[step].isNotAvailable();
					parameterNotAvailableReason = args[step].getNotAvailableReason();
				}
			} else if (name.equals(ARG_SHOW_DISPLAY_PATH)) {
				// Only a value equal to NdBooleanProvider.DEFAULT_TRUE_VALUE turns the path on.
				// Null or any other text turns it off.
				showDisplayPath = NdBooleanProvider.DEFAULT_TRUE_VALUE.equals(value);
			}
		}
	}

	public String[] getAllowedInstantiationValues(NdProviderContext context)
	throws NdTemplateException {
		// If the context already marks this provider as invoked under key 200, a nested call
		// throws a recursive-invocation exception instead of running the query again.
		if (context.isInvoked(this, 200)) {
			throw new NdProviderRecursiveInvocationException(this, context);
		}
		try {
			// The provider is registered before the query runs, and the finally block removes it
			// even when the query or a conversion throws.
			context.setInvoker(this, 200);
			NdInstantiationElement[] instantiations
				= queryInstantiationElements(context);
			// Produces one stored value per queried element, in the order of the query results.
			String[] output = new String[instantiations.length];
			for (int step = 0; step < instantiations.length; step = step + 1) {
				output[step] = toInstantiationValue(instantiations[step]);
			}
			return output;
		} finally {
			context.removeInvoker(this, 200);
		}
	}

	/**
	 * Null and unresolvable values are rejected here. Otherwise the superclass checks the value
	 * rebuilt from the found element, not the raw input string.
	 */
	public boolean validateInstantiationValue(NdProviderContext context, String value)
			throws NdTemplateException {
		if (value == null) {
			return false;
		}
		NdInstantiationElement instantiation = findElement(context, value);
		if (instantiation == null) {
			return false;
		}
		return super.validateInstantiationValue(context, toInstantiationValue(instantiation));
	}

	/**
	 * Splits the value at its first dot. For example, "G.a.b" resolves GUID "G" to an instance and
	 * then looks up path "a.b" below it. A value with no dot returns the instance itself. The
	 * result is null when no instance is found, or whatever lookup returns for the path.
	 */
	private NdInstantiationElement findElement(
		NdProviderContext context, String value) throws NdTemplateException {
		if (value == null) {
			return null;
		}
		int dotPosition = value.indexOf('.');
		String instanceGUIDStr = value;
		if (dotPosition != -1) {
			instanceGUIDStr = value.substring(0, dotPosition);
		}
		// The GUID text goes through the same reference resolution as the query name, which turns
		// it into an absolute location.
		NdInstantiationElement root
			= findPromInstance(context, resolveQueryLocation(context, instanceGUIDStr));
		if (dotPosition != -1 && root != null) {
			root = root.lookup(value.substring(dotPosition + 1));
		}
		return root;
	}

	/**
	 * Inverse of findElement. The value is the owning instantiation's GUID, plus '.' and
	 * getPath(true) when the element is nested below it. For example, path "a.b" under instance G
	 * gives "G.a.b". findElement splits at the first dot, so the value round-trips only while the
	 * GUID text has no dot in it.
	 */
	private String toInstantiationValue(NdInstantiationElement instantiation) {
		String output = instantiation.getInstantiation().getRepositoryItemGUID().toString();
		if (!instantiation.isInstantiation()) {
			output = output + '.' + instantiation.getPath(true);
		}
		return output;
	}

	private NdInstantiationElement lookupParameterElement(
		NdProviderContext context, NdInstantiationElement instantiation)
		throws NdTemplateException {
		// A parameter argument supplied without a value is reported through the inherited
		// missingDynamicArgument before any lookup takes place.
		if (parameterNotAvailable) {
			missingDynamicArgument(ARG_PARAMETER, context, parameterNotAvailableReason);
		}
		// With no parameter name the result is null, and callers then fall back to the element
		// itself.
		return parameterName != null ? instantiation.lookup(parameterName) : null;
	}

	/**
	 * With a parameter, the field's display value is used and the field becomes the start of the
	 * path walk. With showDisplayPath, parent names are prepended, but only for structured and
	 * prom instances. For example, field display "100" under structured "Order" under instance
	 * "Batch" gives "Batch.Order.100".
	 */
	private Object computeDisplayValue(
		NdProviderContext context, NdInstantiationElement instantiation)
		throws NdTemplateException {
		NdInstantiationElement valueInstantiation = instantiation;
		Object displayValue = null;
		NdInstantiationElement fieldInstantiation
			= lookupParameterElement(context, instantiation);
		// instanceof is false for null, so a missing or non-valued field falls back to the
		// element's display name.
		if (fieldInstantiation instanceof NdValuedInstance) {
			displayValue = ((NdValuedInstance) fieldInstantiation).getDisplayValue();
			valueInstantiation = fieldInstantiation;
		} else {
			displayValue = instantiation.getDisplayName();
		}

		if (showDisplayPath) {
			NdInstantiationElement currentInstantiation = valueInstantiation.getParent();
			while (currentInstantiation != null) {
				if (currentInstantiation instanceof NdStructuredInstance
					|| currentInstantiation instanceof NdPromInstance) {

					displayValue = currentInstantiation.getDisplayName() + "." + displayValue;
				}
				currentInstantiation = currentInstantiation.getParent();
			}
		}
		return displayValue;
	}

	public Object convertToDisplayValue(NdProviderContext context, String value)
			throws NdTemplateException {
		NdInstantiationElement instantiation = findElement(context, value);
		if (instantiation == null) {
			// Unlike validateInstantiationValue, an unresolvable value throws here instead of
			// yielding false.
			throw new NdTemplateException(
				NdStrings.formatWithOne("CannotLocateInstanceNode", value));
		}
		return computeDisplayValue(context, instantiation);
	}

	public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
			throws NdTemplateException {
		// Key 15 is distinct from the 200 used for listing, so reverse conversion is tracked
		// separately from getAllowedInstantiationValues.
		if (context.isInvoked(this, 15)) {
			throw new NdProviderRecursiveInvocationException(this, context);
		}
		try {
			context.setInvoker(this, 15);
			NdInstantiationElement[] instantiations
				= queryInstantiationElements(context);
			// The query is run again on every call. The display value of each element is
			// recomputed, and the first element whose display value is equal wins.
			for (int step = 0; step < instantiations.length; step = step + 1) {
				if (displayValue != null
					&& displayValue.equals(computeDisplayValue(context, instantiations[step]))) {
					return toInstantiationValue(instantiations[step]);
				}
			}
		} finally {
			context.removeInvoker(this, 15);
		}
		// Reached when no element matched, which includes every call with a null display value.
		throw new NdTemplateException(
			NdStrings.formatWithOne("CannotConvertDisplayValue", displayValue));
	}

	public String convertToContentValue(NdProviderContext context, String value)
			throws NdTemplateException {
		String contentValue = null;
		// Null passes through unchanged, whereas unresolvable non-null values throw.
		if (value == null) {
			return null;
		}

		NdInstantiationElement instantiation = findElement(context, value);
		if (instantiation == null) {
			throw new NdTemplateException(
				NdStrings.formatWithOne("CannotLocateInstanceNode", value));
		}
		NdInstantiationElement fieldInstantiation
			= lookupParameterElement(context, instantiation);
		if (fieldInstantiation instanceof NdValuedInstance) {
			contentValue = ((NdValuedInstance) fieldInstantiation).getContentValue();
		} else {
			// Without a valued parameter field, the content value is the name taken from the
			// instance's "srl" content section. A repository failure is wrapped as a template
			// exception.
			try {
				contentValue = resolveContentName(instantiation);
			} catch (NdRomException romexc) {
				throw new NdTemplateException(
					romexc,
					NdStrings.formatWithOne("CannotConvertToContentValue", value));
			}
			// When no name was found, the stored value itself is returned as the content value.
			if (contentValue == null) {
				contentValue = value;
			}
		}
		return contentValue;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.provider.NdDesignProvider#getArgumentDescriptors(com.quarilix.template.engine.NdProviderContext)
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) {
		// Declares four arguments in the order query, template, parameter, showDisplayPath, using
		// the names that setArgs reads. Query and template are mandatory; parameter is optional
		// and is declared as dependent on the template argument.
		NdDesignProviderSelectableArg queryArgument = new NdDesignProviderSelectableArg("query");
		queryArgument.setDisplayName(NdStrings.getString("QueryArgDisplayName"));
		queryArgument.setDescription(NdStrings.getString("QueryArgDisplayDescription"));
		queryArgument.setChoices(new String[0]);
		queryArgument.setDefaultValue("");
		queryArgument.setMandatory(true);

		NdDesignProviderStructuredTemplateArg templateArgument
			= new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
		templateArgument.setDisplayName(NdStrings.getString("TemplateArgDisplayName"));
		templateArgument.setDescription(NdStrings.getString("TemplateArgDescription"));
		templateArgument.setGlobalTemplateAllowed(true);
		templateArgument.setLocalTemplateAllowed(true);
		templateArgument.setTemplateImported(true);
		templateArgument.setMandatory(true);

		NdDesignProviderSelectableArg parameterId = new NdDesignProviderSelectableArg(ARG_PARAMETER);
		parameterId.setDisplayName(NdStrings.getString("ParameterArgDisplayName"));
		parameterId.setDescription(NdStrings.getString("ParameterArgDisplayDescription"));
		parameterId.setChoices(new String[0]);
		parameterId.setDefaultValue("");
		parameterId.setDependentArgNames(new String[] {ARG_TEMPLATE});

		// The false default agrees with the state that reset leaves.
		NdDesignProviderBooleanArg showDisplayArgument
			= new NdDesignProviderBooleanArg(ARG_SHOW_DISPLAY_PATH, false);
		showDisplayArgument.setDisplayName(NdStrings.getString("ShowDisplayPathArgDisplayName"));
		showDisplayArgument.setDescription(NdStrings.getString("ShowDisplayPathArgDisplayDescription"));
		return new NdDesignProviderArg[] {
			queryArgument, templateArgument, parameterId, showDisplayArgument
		};
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.provider.NdDesignProvider#getDisplayName(com.quarilix.template.engine.NdProviderContext)
	 */
	public String getDisplayName(NdProviderContext context) {
		return NdStrings.getString("QueryInstantiationListProviderDisplayName");
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.provider.NdDesignProvider#getDescription(com.quarilix.template.engine.NdProviderContext)
	 */
	public String getDescription(NdProviderContext context) {
		return NdStrings.getString("QueryInstantiationListProviderDesc");
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.engine.provider.NdDesignProvider#getDisplayKey(com.quarilix.template.engine.NdProviderContext)
	 */
	public String getDisplayKey(NdProviderContext context) {
		return "QueriedInstanceListProvider";
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.provider.NdLinkedInstantiationElementProvider#getLinkedInstantiationElement(com.quarilix.template.engine.NdProviderContext, java.lang.String)
	 */
	public NdInstantiationElement getLinkedInstantiationElement(
		NdProviderContext context,
		String instantiationValue) throws NdTemplateException {

		// Delegates to findElement, so an unresolvable value gives null here rather than an
		// exception.
		return findElement(context, instantiationValue);
	}

	public NdTemplate getTemplate(NdProviderContext context)
			throws NdTemplateException {
		// Returns null when no template argument was given.
		return loadProviderTemplate(context);
	}

	private NdTemplate loadProviderTemplate(NdProviderContext context)
		throws NdTemplateException {
		if (templateName == null) {
			return null;
		}
		// The reference is built with the inherited createRepositoryItemReference and loaded
		// through the context's template manager. An invalid template is rethrown as a plain
		// template exception.
		NdRepositoryItemReference templateRef
			= createRepositoryItemReference(context, templateName);

		try {
			return context.getTemplateManager().loadTemplate(templateRef, null);
		} catch (NdInvalidTemplateException toemplex) {
			throw new NdTemplateException(toemplex);
		}
	}

	/**
	 * Synchronized on this provider, so concurrent queries through the same instance run one at a
	 * time.
	 */
	private synchronized NdInstantiationElement[] queryInstantiationElements(
		NdProviderContext providerContext)
		throws NdTemplateException {

		NdPromInstance query = (NdPromInstance) getQueryInstance(providerContext);
		NdPromProject project = NdPromProviderUtil.getPromProject(providerContext);
		NdRomQueryManager queryManager
			= project.getRomConnectionContext().getQueryManager();
		NdPromDefaultQueryContext queryContext
			= new NdPromDefaultQueryContext(queryManager, null, project);
		queryContext.setExecutionType(0);
		NdRomQueryResultSet resultSet = null;
		try {
			// A query failure is rethrown as a template exception, which callers of this provider
			// already declare.
			resultSet = queryManager.createQuery(query).execute(queryContext).getResultSet();
		} catch (NdRomQueryException romexc) {
			throw new NdTemplateException(romexc);
		}

		NdRomQueryResultItem[] result
			= resultSet != null ? resultSet.getResults() : new NdRomQueryResultItem[0];

		Vector instantiations = new Vector();
		for (int step = 0; step < result.length; step = step + 1) {
			// Results whose object is not an instantiation element are dropped without notice.
			if (result[step].getResultObject() instanceof NdInstantiationElement) {
				instantiations.addElement(result[step].getResultObject());
			}
		}

		NdInstantiationElement[] output = new NdInstantiationElement[instantiations.size()];
		instantiations.copyInto(output);
		return output;
	}

	private NdPromInstance findPromInstance(NdProviderContext context, NdLocation absLocation) {
		return findInstanceByLocation(
			NdPromProviderUtil.getPromProject(context), absLocation);
	}

	private NdPromInstance findInstanceByLocation(NdPromProject project, NdLocation location) {
		// Lookups go to the proxy's target project rather than to the filtering proxy itself.
		if (project instanceof NdFilteredPromProjectProxy) {
			NdFilteredPromProjectProxy proxy = (NdFilteredPromProjectProxy)project;
			project = (NdPromProject)proxy.getProxyTarget();
		}
		NdPromInstance instance = null;
		// Any repository exception during lookup is swallowed, so callers see null exactly as they
		// would for a location with no entry.
		try {
			NdPromItem item = (NdPromItem)project.lookupEntryByAbsoluteLocation(location);
			if (item != null) {
				instance = (NdPromInstance)item.getItemContent();
			}
		} catch (NdRomException romExc) {
			//ignore
		}
		return instance;
	}

	protected NdInstantiationElement getQueryInstance(NdProviderContext context)
		throws NdTemplateException {
		// The checks run in order: a not-available dynamic argument is reported first, then an
		// unset name throws QueryNotSetError, and only then is the name resolved.
		if (queryNotAvailable) {
			missingDynamicArgument("query", context, queryNotAvailableReason);
		}
		if (queryName == null) {
			throw new NdTemplateException(NdStrings.getString("QueryNotSetError"));
		}
		NdLocation location = resolveQueryLocation(context, queryName);

		NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		// This unwraps NdFilteredContentProxy, whereas findInstanceByLocation separately unwraps
		// NdFilteredPromProjectProxy.
		if (promProject instanceof NdFilteredContentProxy) {
			NdFilteredContentProxy proxy = (NdFilteredContentProxy)promProject;
			promProject = (NdPromProject)proxy.getProxyTarget();
		}
		NdPromInstance queryInstance = findInstanceByLocation(promProject, location);
		// A location that resolves to no instance becomes QueryNotFoundError naming the query.
		if (queryInstance != null) {
			return queryInstance;
		} else {
			throw new NdTemplateException(
				NdStrings.formatWithOne("QueryNotFoundError", queryName));
		}
	}

	private NdLocation resolveQueryLocation(NdProviderContext context, String refStr)
		throws NdTemplateException {
		NdPromProject promProject = NdPromProviderUtil.getPromProject(context);
		// Resolution uses the template manager of the unwrapped project.
		if (promProject instanceof NdFilteredPromProjectProxy) {
			NdFilteredPromProjectProxy proxy = (NdFilteredPromProjectProxy)promProject;
			promProject = (NdPromProject)proxy.getProxyTarget();
		}

		NdTemplateManager templMan = promProject.getTemplateManager();
		NdRepositoryItemReference reference = null;
		// Malformed reference text makes the factory throw IllegalArgumentException, which is
		// rethrown as a template exception. The resolved location comes from the manager's
		// reference resolver.
		try {
			reference = templMan.getReferenceFactory().createRepositoryItemReference(refStr);
		} catch (IllegalArgumentException illExc) {
			throw new NdTemplateException(illExc);
		}
		return templMan.getReferenceResolver().resolveReference(reference);
	}

	/**
	 * Unwraps a filtered content proxy and reads the cached "srl" section of the owning
	 * instantiation. It then finds the "ruleset" or "function" node belonging to this element and
	 * returns the text of that node's first "name" child. The result is null when any step finds
	 * nothing, or when the text is empty.
	 */
	private static String resolveContentName(NdInstantiationElement instantiation)
		throws NdRomException {
		String contentName = null;
		if (instantiation instanceof NdFilteredContentProxy) {
			NdFilteredContentProxy proxy = (NdFilteredContentProxy)instantiation;
			instantiation = (NdInstantiationElement)proxy.getProxyTarget();
		}
		NdContentSection contentSection
			= getCachedContentSection((NdPromInstance)instantiation.getInstantiation());
		if (contentSection != null) {
			RulesetContentFinder corxCntFin = new RulesetContentFinder();
			// The unwrapped element is passed because the finder matches its owner by identity.
			NdNamedContent functionNode = corxCntFin.findContent(contentSection, instantiation);
			if (functionNode != null) {
				NamedContentExtractor cntLqq = new NamedContentExtractor();
				NdNamedContent[] vs = cntLqq.findNamedContents(functionNode, "name");
				if (vs.length != 0) {
					String name = cntLqq.extractText(vs[0]);
					if (name.length() != 0) {
						contentName = name;
					}
				}
			}
		}
		return contentName;
	}

	/**
	 * Cached per instance in the manager's provider values cache. On a miss the "srl" section is
	 * resolved. A resolve exception still supplies its partial section, which is then cached. A
	 * template exception is rethrown as a repository exception.
	 */
	private static NdContentSection getCachedContentSection(NdPromInstance instance)
		throws NdRomException {
		NdProviderValuesCache cache = instance.getManager().getProviderValuesCache();
		InstanceCacheKey instanceCacheKey = new InstanceCacheKey(instance);
		NdContentSection contentSection
			= (NdContentSection)cache.get(instanceCacheKey);
		if (contentSection == null) {
			try {
				contentSection = instance.resolveContentSection("srl", false, true,
					new NdSrlEntityDefinitionsContentFilter(), true);
			} catch (NdTemplateException tex) {
				throw new NdRomException(tex);
			} catch (NdTemplateResolveException resEx) {
				contentSection = resEx.getContentSection();
			} finally {
				// Only non-null sections are stored, so a failed resolution is retried on the next
				// call.
				if (contentSection != null) {
					cache.put(instanceCacheKey, contentSection);
				}
			}
		}
		return contentSection;
	}

	/**
	 * Cache key that is equal to another key only when both wrap the same instance object. Two
	 * distinct instance objects therefore never share an entry, even if they compare equal.
	 */
	private static class InstanceCacheKey {
		private NdPromInstance instance;

		InstanceCacheKey(NdPromInstance instance) {
			this.instance = instance;
		}

		public int hashCode() {
			return this.instance.hashCode();
		}

		public boolean equals(Object other) {
			if (other == this) {
				return true;
			} else if (other instanceof InstanceCacheKey) {
				return this.instance == ((InstanceCacheKey)other).instance;
			} else {
				return false;
			}
		}
	}

	/**
	 * Visitor that stops at the first named content called "ruleset" or "function" that belongs to
	 * the owner. An annotated node matches only when its parent is an annotated dynamic node for
	 * the identical owner element. An unannotated node matches unconditionally.
	 */
	private static class RulesetContentFinder
		extends NdDefaultContentVisitor {

		/**
		 * Used as a set of node names; the Boolean values are never read.
		 */
		private static final Hashtable TARGET_NAMES = new Hashtable();
		static {
			TARGET_NAMES.put("ruleset", Boolean.TRUE);
			TARGET_NAMES.put("function", Boolean.TRUE);
		}

		private NdInstantiationElement owner;
		private NdNamedContent foundContent;

		RulesetContentFinder() {
		}

		NdNamedContent findContent(NdContentElement content,
			NdInstantiationElement instantiation) {

			// State is reset on each call, so one finder can be reused. Traversal exceptions are
			// swallowed, and whatever was found so far, possibly null, is returned.
			this.owner = instantiation;
			this.foundContent = null;
			try {
				content.accept(this);
			} catch (NdTemplateException tExc) {
			}
			return this.foundContent;
		}

		public void visit(NdNamedContent content) throws NdTemplateException {
			final String contentName = content.getName();
			if (TARGET_NAMES.containsKey(contentName)) {
				if (content.isAnnotatedNode()) {
					NdContentElement parent = content.getParent();
					if (parent != null && parent.isAnnotatedDynamicNode()
						&& this.owner == ((DynamicNode)parent).getInstantiationElement()) {

						this.foundContent = content;
					}
				} else {
					this.foundContent = content;
				}
			}
			// Once a match is found, the visitor does not descend any further.
			if (this.foundContent == null) {
				super.visit(content);
			}
		}

		protected void visitElements(NdContentContainer container)
			throws NdTemplateException {

			NdContentElement[] elements = getElements(container);
			// The loop stops at the first match and skips the remaining siblings, but
			// finishedProcessing is still called.
			for (int step = 0; step < elements.length && this.foundContent == null; step++) {
				elements[step].accept(this);
			}
			finishedProcessing(container);
		}
	}
}
