package com.quarilix.template.repository.deploy;

import com.quarilix.dynobj.NdDynObjFactoryInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * An NdAbstractCompoundFilter supports the evaluation of more than one filter. Subclasses
 * can be created that define individual filter tests.
 *
 */

public abstract class NdAbstractCompoundFilter
	implements NdCompoundFilter, NdDynObjFactoryInstance
{
	private NdRomExtractorFilterConfig config;
	private NdRomExtractorFilterContext context;
	/**
	 * Only one of the four filter arrays below is filled, the one matching the context's filter
	 * type; the others stay null, and their getters return null.
	 */
	private NdRomExtractorFilterConfig[] configs;
	private NdPromEntityFilter[] entityFilters;
	private NdPromEntityContentFilter[] entityContentFilters;
	private NdPromItemFilter[] itemFilters;
	private NdRomExtractorFilter[] contentFilters;
	/**
	 * True: every subfilter must pass. False: one passing subfilter is enough.
	 */
	private boolean requireAll;

	/**
	 * A convenience constructor.
	 * @param config - the configuration information for this class.
	 * @param context - the current filter context that implies an evaluation method to apply.
	 * @see #NdAbstractCompoundFilter(NdRomExtractorFilterConfig, NdRomExtractorFilterContext, NdRomExtractorFilterConfig[], boolean)
	 * @throws NdRomException
	 */
	public NdAbstractCompoundFilter(
			NdRomExtractorFilterConfig config, 
			NdRomExtractorFilterContext context) throws NdRomException
	{
		this(config, context, null, false);
	}
	
	public NdAbstractCompoundFilter(NdRomExtractorFilterConfig config, 
			NdRomExtractorFilterContext context,
			NdRomExtractorFilterConfig[] configs) 
	throws NdRomException
	{
		this(config, context, configs, false);
	}
	
	/**
	 * Constructs a {@link NdAbstractCompoundFilter}.
	 * @param config - the configuration information for this class.
	 * @param context - the current filter context that implies an evaluation method to apply.
	 * @param configs - an array of {@link NdRomExtractorFilterConfig} objects that define
	 * the subfilters that will be instantiated as part of constructing this filter.
	 * @param requireAll - a flag that indicates whether an entry passes through this filter
	 * if all tests, or at least one test, passes.
	 * @throws NdRomException
	 */
	public NdAbstractCompoundFilter(
			NdRomExtractorFilterConfig config, 
			NdRomExtractorFilterContext context,
			NdRomExtractorFilterConfig[] configs,
			boolean requireAll) 
	throws NdRomException
	{
		super();
		this.config = config;
		this.context = context;
		// Must come before createConfiguredFilters, which reads this.configs; the context must
		// already be set, since the filter type is taken from it.
		setRomExtractorFilterConfig(configs);
		if (this.configs != null) createConfiguredFilters();
		// Assigned after the subfilters are built, which is fine because building them does not
		// read it.
		this.requireAll = requireAll;
	}
	
	/**
	 * @see com.quarilix.dynobj.NdDynObjFactoryInstance#finishInitialization()
	 */
	public void finishInitialization() {
		try {
			// Rebuilds the subfilters and replaces any built by the constructor; needed after
			// configs are set through the setters, which do not build filters.
			if (configs != null) createConfiguredFilters();
		}
		catch (NdRomException e) {
			// finishInitialization declares no checked exception, so the failure is rethrown
			// unchecked.
			throw new NdRomRuntimeException(e);
		}
	}

	/**
	 * Gets a filter configuration of one of the configured subfilters.
	 * @param i - the index of the filter configuration to fetch.
	 * @return an {@link NdRomExtractorFilterConfig} object.
	 */
	public NdRomExtractorFilterConfig getRomExtractorFilterConfig(int i) {
		// Reads the stored array directly: configs must be set and i must be within its length.
		return configs[i];
	}
	
	/**
	 * Sets a filter configuration for one of the configured subfilters.
	 * @param i - the index of the filter configuration to set.
	 * @param config - an {@link NdRomExtractorFilterConfig} object.
	 */
	public void setRomExtractorFilterConfig(int i, NdRomExtractorFilterConfig config) {
		// Changes the stored entry in place; the subfilter already built from the old entry is
		// kept until finishInitialization runs.
		configs[i] = config;
	}
	
	/**
	 * Gets the current set of filter configurations.
	 * @return an array of {@link NdRomExtractorFilterConfig} representing the configuration
	 * for this compound filter.
	 */
	public NdRomExtractorFilterConfig[] getRomExtractorFilterConfig() {
		NdRomExtractorFilterConfig[] result = null;
		if (configs != null) {
			result = new NdRomExtractorFilterConfig[configs.length];
			// Returns a copy so callers cannot replace stored entries; the config objects
			// themselves are shared.
			System.arraycopy( configs, 0, result , 0, configs.length);
		}
		return result;
	}
	
	/**
	 * Sets the current set of filter configurations.
	 * @param configs - an array of new {@link NdRomExtractorFilterConfig} objects.
	 */
	public void setRomExtractorFilterConfig(NdRomExtractorFilterConfig[] configs) {
		if (configs != null) {
			// Copies the array; a null argument clears the configs. Subfilters already built are
			// left as they are.
			this.configs = new NdRomExtractorFilterConfig[configs.length];
			System.arraycopy(configs, 0, this.configs, 0, configs.length);
		}
		else {
			this.configs = null;
		}
	}
	
	/**
	 * @return the current filter context.
	 */
	public NdRomExtractorFilterContext getFilterContext() {
		return context;
	}
	
	/**
	 * @return the filter type of the current context: 0 for entity, 1 for item and
	 * 2 for entity content filters; any other value selects content filters.
	 */
	public int getContextFilterType() {
		// Reads the context on each call, so the context must not be null.
		return getFilterContext().getFilterType();
	}

	/**
	 * @return - an array of {@link NdPromEntityFilter}s defined as part of this compound
	 * filter if this filter has an {@link NdRomExtractorFilterContext} of the entity type.
	 * If the filter is of the entity type and this method returns <code>null</code> it
	 * indicates that {@link #isEntityIncluded(NdPromEntity)} returns <code>true</code> in all cases.
	 */
	public NdPromEntityFilter[ ] getEntityFilters() {
		NdPromEntityFilter[ ] result = null;
		if (entityFilters != null) {
			result = new NdPromEntityFilter[entityFilters.length];
			// A copy, not the stored array; null means no filters of this kind were built.
			System.arraycopy( entityFilters, 0, result , 0, entityFilters.length);
		}
		return result;
	}
	/**
	 * @return - an array of {@link NdPromEntityContentFilter}s defined as part of this compound
	 * filter if this filter has an {@link NdRomExtractorFilterContext} of the entity content type.
	 * If the filter is of the entity content type and this method returns <code>null</code> it
	 * indicates that {@link #isEntityContentIncluded(NdPromEntityContent)} returns <code>true</code> in all cases.
	 */
	public NdPromEntityContentFilter[ ] getEntityContentFilters() {
		NdPromEntityContentFilter[] result = null;
		if (entityContentFilters != null) {
			result = new NdPromEntityContentFilter[entityContentFilters.length];
			System.arraycopy( entityContentFilters, 0, result , 0, entityContentFilters.length);
		}
		return result;
		}
	
	/**
	 * @return - an array of {@link NdPromItemFilter}s defined as part of this compound
	 * filter if this filter has an {@link NdRomExtractorFilterContext} of the item type.
	 * If the filter is of the item type and this method returns <code>null</code> it
	 * indicates that {@link #isPromItemIncluded(NdPromItem)} returns <code>true</code> in all cases.
	 */
	public NdPromItemFilter[ ] getItemFilters() {
		NdPromItemFilter[] result = null;
		if (itemFilters != null) {
			result = new NdPromItemFilter[itemFilters.length];
			System.arraycopy( itemFilters, 0, result , 0, itemFilters.length);
		}
		return result;
		}
	
	/**
	 * @return - an array of {@link NdRomExtractorFilter}s defined as part of this compound
	 * filter if this filter has an {@link NdRomExtractorFilterContext} of the content type.
	 * If the filter is of the content type and this method returns <code>null</code> it
	 * indicates that {@link #isItemContentIncluded(NdPromItem, NdPromEntity[], NdPromEntityContent[])}
	 * returns <code>true</code> in all cases.
	 */
	public NdRomExtractorFilter[ ] getContentFilters() {
		NdRomExtractorFilter[] result = null;
		if (contentFilters != null) {
			result = new NdRomExtractorFilter[contentFilters.length];
			System.arraycopy( contentFilters, 0, result , 0, contentFilters.length);
		}
		return result;
		}
	
	/**
	 * @return <code>true</code> if this filter is of the entity content type or any member
	 * filter, or child compound filter, is an entity content filter.
	 */
	public boolean containsEntityContentFilter() {
		boolean result = false;
		switch (getContextFilterType()) {
		case 0:
			result = false;
			break;
		case 1:
			result = false;
			break;
		case 2:
			result = true;
			break;
		default:
			NdRomExtractorFilter[] filters = getContentFilters();
			// Stops at the first content subfilter that is, or recursively contains, an entity
			// content filter.
			for (int i = 0; filters != null && i < filters.length && !result; i++) {
				if (filters[i] instanceof NdCompoundFilter) {
					result = ((NdCompoundFilter)filters[i]).containsEntityContentFilter();
				}
				else if (filters[i] instanceof NdPromEntityContentFilter) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * @return <code>true</code> if this filter is of the entity type or any member
	 * filter, or child compound filter, is an entity filter.
	 */
	public boolean containsEntityFilter() {
		boolean result = false;
		switch (getContextFilterType()) {
		case 0:
			result = true;
			break;
		case 1:
			result = false;
			break;
		case 2:
			result = false;
			break;
		default:
			NdRomExtractorFilter[] filters = getContentFilters();
			// Stops at the first content subfilter that is, or recursively contains, an entity
			// filter.
			for (int i = 0; filters != null && i < filters.length && !result; i++) {
				if (filters[i] instanceof NdCompoundFilter) {
					result = ((NdCompoundFilter)filters[i]).containsEntityFilter();
				}
				else if (filters[i] instanceof NdPromEntityFilter) {
					result = true;
				}
			}
		}
		return result;
	}
	
	private boolean evaluateEntityFilters( NdPromEntity anEntity ) 
	throws NdRomException, NdRomRuntimeException {
		boolean result = true;
		NdPromEntityFilter[ ] filters = getEntityFilters();
		// No entity filters means every entity passes.
		if (filters == null ) return result;
		result = requireAll;
		// With requireAll true the loop stops at the first false; with false it stops at the first
		// true. Example: requireAll false and results false, true, false stops after two and
		// returns true. An empty array returns requireAll.
		for (int i = 0; i < filters.length && result == requireAll; i++) {
			result = filters[i].isEntityIncluded(anEntity);
		}
		return result;
	}
	
	/**
	 * @see com.quarilix.template.repository.deploy.NdPromEntityFilter#isEntityIncluded(com.quarilix.template.repository.objects.NdPromEntity)
	 * @throws NdRomException
	 */
	public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
		boolean result = false;
		int contextType = getContextFilterType();
		if (contextType == 0) {
			result = evaluateEntityFilters( entity );
		}
		else if (contextType == 2
				&& entity instanceof NdPromEntityContent) {
			NdPromEntityContent content = (NdPromEntityContent)entity;
			result = evaluateEntityContentFilters(content);
		}
		else {
			// Any other context is a misuse; it is thrown unchecked, not as the declared
			// NdRomException.
			throw 
				new NdRomRuntimeException(
					NdStrings.formatTwo(
						"InvalidFilterMethod",
						"isEntityIncluded",
						NdPromEntityFilter.class.getName()
					)
				);
		}
		return result;
	}

	private boolean evaluateEntityContentFilters(NdPromEntityContent content) throws NdRomException {
		boolean result = true;
		NdPromEntityContentFilter[ ] filters = getEntityContentFilters();
		if (filters == null) return result;
		result = requireAll;
		for (int i = 0; i < filters.length && result == requireAll; i++) {
			result = filters[i].isEntityContentIncluded(content);
		}
		return result;
	}

	/**
	 * @see com.quarilix.template.repository.deploy.NdPromEntityContentFilter#isEntityContentIncluded(com.quarilix.template.repository.objects.NdPromEntityContent)
	 * @throws NdRomException
	 */
	public boolean isEntityContentIncluded(NdPromEntityContent content) throws NdRomException {
		boolean result = false;
		int contextType = getContextFilterType();
		if (contextType == 2) {
			result= evaluateEntityContentFilters( content );
		}
		else if (contextType == 0
				&& content instanceof NdPromEntity) {
			result = evaluateEntityFilters((NdPromEntity)content);
		}
		else {
			throw 
				new NdRomRuntimeException(
						NdStrings.formatTwo(
							"InvalidFilterMethod",
							"isEntityContentIncluded",
							NdPromEntityContentFilter.class.getName()
						)
					);
		}
		return result;
	}
	
	/**
	 * @see com.quarilix.template.repository.deploy.NdPromItemFilter#isPromItemIncluded(com.quarilix.template.repository.NdPromItem)
	 * @throws NdRomException
	 */
	public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {
		boolean result = false;
		// Only an item context accepts this call.
		if (getContextFilterType() != 1) {
			throw 
				new NdRomRuntimeException(
						NdStrings.formatTwo(
							"InvalidFilterMethod",
							"isPromItemIncluded",
							NdPromItemFilter.class.getName()
						)
					);
		}
		NdPromItemFilter[] filters = getItemFilters();
		// No item filters means every item passes.
		if (filters == null) return true;
		result = requireAll;
		for (int i = 0; i < filters.length && result == requireAll; i++) {
			result = filters[i].isPromItemIncluded(item);
		}
		return result;
	}

	/**
	 * @see com.quarilix.template.repository.deploy.NdPromContentFilter#isItemContentIncluded(com.quarilix.template.repository.NdPromItem, com.quarilix.template.repository.objects.NdPromEntity[], com.quarilix.template.repository.objects.NdPromEntityContent[])
	 * @throws NdRomException
	 */
	public boolean isItemContentIncluded(NdPromItem item, 
			NdPromEntity[ ] entities, 
			NdPromEntityContent[ ] contents) 
	throws NdRomException {
		boolean result = false;
		// Only context type 3 accepts this call.
		if (getContextFilterType() != 3) {
			throw new NdRomRuntimeException(
					NdStrings.formatTwo(
						"InvalidFilterMethod",
						"isItemContentIncluded",
						NdPromContentFilter.class.getName()
					)
				);
		}
		NdRomExtractorFilter[] filters = getContentFilters();
		if (filters == null) return true;
		result = requireAll;
		// Each subfilter is tested through the first interface it implements, in this order. A
		// subfilter matching none leaves result unchanged, and the loop goes on.
		for (int i = 0; i < filters.length && result == requireAll; i++) {
			if (filters[i] instanceof NdPromContentFilter) {
				result = ((NdPromContentFilter)filters[i]).isItemContentIncluded(item, entities, contents);
			}
			else if (filters[i] instanceof NdPromItemFilter) {
				result = ((NdPromItemFilter)filters[i]).isPromItemIncluded(item);
			}
			else if (filters[i] instanceof NdPromEntityFilter) {
				boolean iresult = false;
				// An entity filter passes if any entity passes; an empty entities array makes it
				// fail.
				for (int j = 0; j < entities.length && !iresult; j++) {
					iresult = ((NdPromEntityFilter)filters[i]).isEntityIncluded(entities[j]);
				}
				result = iresult;
			}
			else if (filters[i] instanceof NdPromEntityContentFilter) {
				boolean cresult = false;
				// An entity content filter passes if any content passes; an empty contents array
				// makes it fail.
				for (int k = 0; k < contents.length && !cresult; k++) {
					cresult = ((NdPromEntityContentFilter)filters[i]).isEntityContentIncluded(contents[k]);
				}
				result = cresult;
			}
		}
		return result;
	}
	
	/**
	 * @see com.quarilix.template.repository.deploy.NdPromContentFilter#isEntityContentIncluded(com.quarilix.template.repository.objects.NdPromEntityContent, com.quarilix.template.repository.objects.NdPromEntity, com.quarilix.template.repository.NdPromItem)
	 * @throws NdRomException
	 */
	public boolean isEntityContentIncluded(NdPromEntityContent content, 
			NdPromEntity entity, 
			NdPromItem item) 
	throws NdRomException {
		boolean result = false;
		if (getContextFilterType() != 3) {
			throw new NdRomRuntimeException(
					NdStrings.formatTwo(
						"InvalidFilterMethod",
						"isEntityContentIncluded",
						NdPromContentFilter.class.getName()
					)
				);
		}
		NdRomExtractorFilter[] filters = getContentFilters();
		if (filters == null) return true;
		result = requireAll;
		// Combined the same way as isItemContentIncluded, but each kind of subfilter tests the
		// single object of its kind.
		for (int i = 0; i < filters.length && result == requireAll; i++) {
			if (filters[i] instanceof NdPromContentFilter) {
				result = ((NdPromContentFilter)filters[i]).isEntityContentIncluded(content, entity, item);
			}
			else if (filters[i] instanceof NdPromItemFilter) {
				result = ((NdPromItemFilter)filters[i]).isPromItemIncluded(item);
			}
			else if (filters[i] instanceof NdPromEntityFilter) {
				result = ((NdPromEntityFilter)filters[i]).isEntityIncluded(entity);
			}
			else if (filters[i] instanceof NdPromEntityContentFilter) {
				result = ((NdPromEntityContentFilter)filters[i]).isEntityContentIncluded(content);
			}
		}
		return result;
	}
	
	/**
	 * Instantiates any subfilters.
	 * @throws NdRomException
	 */
	protected void createConfiguredFilters() throws NdRomException {
		// Subfilters are created according to the type of filter specified
		// in the current context.
		switch (getContextFilterType()) {
		// Only the array for the context's type is assigned.
		case 0:
			entityFilters = createConfiguredEntityFilters();
			break;
		case 1:
			itemFilters = createConfiguredItemFilters();
			break;
		case 2:
			entityContentFilters = createConfiguredEntityContentFilters();
			break;
		default:
			contentFilters = createConfiguredContentFilters();
			break;
		}
	}
	
	/**
	 * Instantiates the filter described by a filter configuration.
	 * @param config - an instance of {@link NdRomExtractorFilterConfig}.
	 * @return the newly created filter as an instance of {@link com.quarilix.template.repository.deploy.NdRomExtractorFilter}.
	 * To use the filter, the client must cast it to one of:
	 * <ul>
	 * <li>{@link com.quarilix.template.repository.deploy.NdPromEntityFilter}</li>
	 * <li>{@link com.quarilix.template.repository.deploy.NdPromEntityContentFilter}</li>
	 * <li>{@link com.quarilix.template.repository.deploy.NdPromItemFilter}</li>
	 * <li>{@link com.quarilix.template.repository.deploy.NdPromContentFilter}</li>
	 * </ul>
	 * This cast can be performed based on the type of the current filtering context obtained from {@link #getContextFilterType()}.
	 */
	protected NdRomExtractorFilter createSubFilter( NdRomExtractorFilterConfig config ) {
		// Subfilters get this filter's context, so they are built for the same filter type.
		return config.getRomExtractorFilterFactory().newExtractorFilter( config, getFilterContext() );
	}
	
	/**
	 * Creates a subfilter for each configured filter, without checking its type.
	 * @return an array of the newly created {@link com.quarilix.template.repository.deploy.NdRomExtractorFilter}s.
	 */
	protected NdRomExtractorFilter[ ] createConfiguredContentFilters() {
		// No type check is made here: evaluation later selects the interface of each subfilter.
		NdRomExtractorFilter[ ] result = new NdRomExtractorFilter[configs.length];
		for (int i = 0; i < configs.length; i++) {
			result[i] = createSubFilter( configs[i] );
		}
		return result;
	}

	/**
	 * Creates all configured filters, each of which must implement {@link com.quarilix.template.repository.deploy.NdPromEntityFilter}.
	 * @return an array of the newly created filters.
	 * @throws NdRomException if a configured filter is not an {@link com.quarilix.template.repository.deploy.NdPromEntityFilter}.
	 */
	protected NdPromEntityFilter[ ] createConfiguredEntityFilters() throws NdRomException {
		NdPromEntityFilter[ ] result = new NdPromEntityFilter[configs.length];
		for (int i = 0; i < configs.length; i++) {
			NdRomExtractorFilter filter = createSubFilter( configs[i] );
			// The first subfilter of the wrong type aborts the build. The partly filled array is
			// discarded, and the field keeps its previous value.
			if (!(filter instanceof NdPromEntityFilter)) {
				throw new NdRomException(
					NdStrings.formatTwo(
						"FilterTypeError",
						filter,
						NdPromEntityFilter.class.getName()
					)
				);
			}
			result[i] = (NdPromEntityFilter)filter;
		}
		return result;
	}
	
	/**
	 * Creates all configured filters, each of which must implement {@link com.quarilix.template.repository.deploy.NdPromItemFilter}.
	 * @return an array of the newly created filters.
	 * @throws NdRomException if a configured filter is not an {@link com.quarilix.template.repository.deploy.NdPromItemFilter}.
	 */
	protected NdPromItemFilter[ ] createConfiguredItemFilters() throws NdRomException {
		NdPromItemFilter[ ] result = new NdPromItemFilter[configs.length];
		for (int i = 0; i < configs.length; i++) {
			NdRomExtractorFilter filter = createSubFilter( configs[i] );
			// A wrong type aborts the build the same way, and itemFilters keeps its previous
			// value.
			if (!(filter instanceof NdPromItemFilter)) {
				throw new NdRomException(
					NdStrings.formatTwo(
						"FilterTypeError",
						filter,
						NdPromItemFilter.class.getName()
					)
				);
					
			}
			result[i] = (NdPromItemFilter)filter;
		}
		return result;
	}
	
	/**
	 * Creates all configured filters, each of which must implement {@link com.quarilix.template.repository.deploy.NdPromEntityContentFilter}.
	 * @return an array of the newly created filters.
	 * @throws NdRomException if a configured filter is not an {@link com.quarilix.template.repository.deploy.NdPromEntityContentFilter}.
	 */
	protected NdPromEntityContentFilter[ ] createConfiguredEntityContentFilters() throws NdRomException {
		NdPromEntityContentFilter[ ] result = new NdPromEntityContentFilter[configs.length];
		for (int i = 0; i < configs.length; i++) {
			NdRomExtractorFilter filter = createSubFilter( configs[i] );
			// A wrong type aborts the build the same way, and entityContentFilters keeps its
			// previous value.
			if (!(filter instanceof NdPromEntityContentFilter)) {
				throw new NdRomException(
					NdStrings.formatTwo(
						"FilterTypeError",
						filter,
						NdPromEntityContentFilter.class.getName()
					)
				);					
			}
			result[i] = (NdPromEntityContentFilter)filter;
		}
		return result;
	}
}
