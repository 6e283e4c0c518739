package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 * <p>Default extractor for extracting {@link NdPromEntity Entities} from a {@link NdPromProject Project}
 * or a {@link NdPromDirectory Directory} or a {@link NdPromItem Item}.</p>
 * <p>The filter is configurable via a call to {@link #setFilter(NdPromEntityFilter)}. Reseting the filter is accomplished
 * by a call to {@link #resetFilter()}.</p>
 * <p>If a call to {@link #extract(NdPromProject)} is made, a check is performed to see if there is a {@link NdRomQuery prepared query}
 * on the {@link NdRomExtractorConfig configuration}, if there is none, then the extraction is done through the
 * internal Item extractor. However, if there is a prepared query, then the query will be executed and extraction
 * of entities will be limited to the results of the query. If there are no entities in the results of
 * the query an empty array will be returned. In addition, if one or more Directories or Items are returned, the
 * entities they contain will be extracted and included in the array returned from <code>extract</code>. If there
 * are any other objects in the results set besides Entities, Items, or Directories, then an error will be returned.</p>
 * <p>If a call to {@link #extract(NdPromItem)} is made or a call to {@link #extract(NdPromDirectory)} is made, an array
 * of entities will be returned (since a single Item could contain multiple entities).</p>
 * <p>When either of the calls {@link #extract(NdPromProject)} or {@link #extract(NdPromDirectory)}
 * is made, this objects internal {@link NdPromDefaultItemExtractor
 * Item extractor} is used to first extract the Items. It is possible to control the properties of
 * the Item extractor via the methods on this class.</p>
 */
public class NdPromDefaultEntityExtractor extends NdAbstractPromExtractor implements NdPromEntityExtractor {
	/** Used by {@link #setDepth(int)} and {@link #setSearchDepth(int)} to indicate that only entities found
	 * at the top level of the project or directory should be extracted or looked at */
	public static final int	DEPTH_TOP = 0;
	/** Used by {@link #setDepth(int)} and {@link #setSearchDepth(int)} to indicate that entities found
	 * at the top level of the project or directory should be extracted or looked at as well as any entities
	 * found in Groups at the top level. */
	public static final int	DEPTH_GROUPS = 1;
	/** Used by {@link #setDepth(int)} and {@link #setSearchDepth(int)} to indicate that entities found
	 * at the top level of the project or directory should be extracted or looked at as well as any entities
	 * found in Groups at the top level & Rulesets. */
	public static final int	DEPTH_RULESETS = 2;

	/** Default depth for searching into Groups and Rulesets */
	private static final int	DEFAULT_DEPTH = DEPTH_GROUPS;

	/** Used to extract the items from the project, directory, or set */
	private NdPromDefaultItemExtractor	itemExtractor;
	/** Used to determine if an Entity is to be included or not */
	private NdPromEntityFilter		entityFilter;
	/** Used as the default filter when the calls to <code>setFilter</code> and <code>resetFilter</code> are used */
	private NdPromEntityFilter		defaultEntityFilter;
	/** Search depth into Groups and Rulesets */
	private int				searchDepth;
	/** Indicates if the extractor should record Items which were found to be
	 * Entity containers but for which extraction of the actual Entity was not attempted or suppressed. */
	private boolean				reportUnextracted;
	/** List of items which were found to be Entity containers but for which extraction of the actual Entity
	 * was not attempted or suppressed. Only created by an extraction when reportUnextracted
	 * is set to <code>true</code> via the call to {@link #reportUnextractedItems()}. */
	private Vector				unextractedItems;

	/**
	 * <p>Construct a new entity extractor for a configuration.</p>
	 * @param config The configuration describing the environment to extract entities from.
	 * @param context The connection context to use.
	 * @exception NdRomException There was an error during construction of the extractor.
	 */
	public NdPromDefaultEntityExtractor(NdRomExtractorConfig config, NdRomConnectionContext context)
		throws NdRomException {

		// Delegates with DEFAULT_DEPTH, so this extractor searches top-level Entities and the
		// members of top-level Groups, but not Ruleset contents.
		this(config, context, DEFAULT_DEPTH);
	}

	/**
	 * <p>Construct a new entity extractor for a configuration.</p>
	 * @param config The configuration describing the environment to extract entities from.
	 * @param context The connection context to use.
	 * @param depth How deep to search into Groups and Rulesets when looking for entities. Valid values are:
	 * <ul><li>{@link #DEPTH_TOP}</li>
	 * 	<li>{@link #DEPTH_GROUPS}</li>
	 * 	<li>{@link #DEPTH_RULESETS}</li></ul>
	 * @exception NdRomException There was an error during construction of the extractor.
	 */
	public NdPromDefaultEntityExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, int depth)
		throws NdRomException {

		// The superclass must be set up first, because construct reads the schema support and
		// extractor configuration from it.
		super(config, context);

		// construct resets searchDepth to DEFAULT_DEPTH, so the requested depth has to be assigned
		// after it, not before.
		construct(getSchemaSupport());
		searchDepth = depth;
	}

	/**
	 * <p>Construct a new entity extractor with preloaded schema support. This
	 * constructor is used when creating a sub-extractor from within the framework.</p>
	 * @param support The schema support to pass to the extractor.
	 */
	public NdPromDefaultEntityExtractor(NdRomSchemaSupport support) {
		super(support);

		// No depth is given here, so searchDepth stays at the DEFAULT_DEPTH that construct sets.
		construct(support);
	}

	/**
	 * <p>Indicates that the extractor should record any Items found which were Entity
	 * containers for which Entity extraction was either suppressed or
	 * not attempted. These items can be then obtained via a call to
	 * {@link #getUnextractedItems()}.
	 * Has no effect if fast entity info extraction is disabled in the system properties.</p>
	 * @see #getUnextractedItems()
	 */
	public void reportUnextractedItems() {
		// Reporting can only be switched on here; nothing in this class sets it back to false.
		if (!NdSystemProperties.isProviderFastEntityInfoExtractionDisabled())
			reportUnextracted = true;
	}

	/**
	 * <p>Report the Items which were found to be Entity containers
	 * and for which Entity extraction was not attempted or was suppressed.</p>
	 * @return Array of unextracted Items or empty array if none have been recorded.
	 * @see #reportUnextractedItems()
	 */
	public NdPromItem[] getUnextractedItems() {
		// The list exists only after an extraction has run with reporting on; before that
		// an empty array is returned.
		if (unextractedItems != null) {
			NdPromItem[]	items;

			// A new array is built on every call, so changing the returned array does not touch
			// the recorded list.
			items = new NdPromItem[unextractedItems.size()];
			unextractedItems.copyInto(items);

			return items;
		}

		// Never returns null, so callers can iterate without a check.
		return new NdPromItem[0];
	}

	/**
	 * <p>Called from all possible constructors to initialize data common to all.</p>
	 * @param support The schema support to pass to the internal item extractor.
	 */
	protected void construct(NdRomSchemaSupport support) {
		// The internal Item extractor shares this extractor's schema support.
		itemExtractor = new NdPromDefaultItemExtractor(support);
		// Pass the configuration on only when it carries an item filter configuration
		if ((getExtractorConfig() != null) &&
			(getExtractorConfig().getPromItemFilterConfig() != null)) {

			// Without an item filter configuration, the Item extractor is left without this
			// extractor's configuration.
			itemExtractor.setExtractorConfig(getExtractorConfig());
		}

		// resetFilter restores this same instance, so it is kept separately from entityFilter.
		defaultEntityFilter = new NdPromEntityTypeSubTypeFilter(0, -1);
		entityFilter = defaultEntityFilter;

		// Use the default
		searchDepth = DEFAULT_DEPTH;
	}

	/**
	 * <p>Extract all Entities from the provided {@link NdPromProject Project}.
	 * Include a check for a {@link NdRomQuery prepared query} which will cause the
	 * extraction to be limited to the results of the query.</p>
	 * @param project The project to extract the Entities from.
	 * @return The entities which match the current filter.
	 * @exception NdRomException The entities could not be extracted or queried due to
	 * some error.
	 */
	public NdPromEntity[]  extract(NdPromProject  project) throws NdRomException {
		NdRomQuery		searchQuery;
		NdRomQueryResultSet	resultSet;
		NdPromEntityFilter	filter;

		// Start a fresh list of unextracted Items if reporting is on
		if (reportUnextracted)
			unextractedItems = new Vector();

		// Is there a prepared query available?
		if (getQueryConfig() != null) {
			// Make sure there is a session
			if (getQueryManager() == null)
				throw new NdRomException(NdStrings.getString("CannotFindQueryManager"));

			// A lookup or execution failure propagates as NdRomException, and no entities are
			// returned.
			searchQuery = lookupQuery(getQueryConfig());
			// Entities returned directly by the query skip the current entity filter; only the
			// project filter in filterEntities applies to them. Entities from returned Items or
			// Directories pass through it.
			resultSet = executeQuery(searchQuery, project);

			// Get the Entities and filter if there was a filter set
			return filterEntities(project, getEntitiesFromResultSet(searchQuery.getName(), resultSet));
		} else {
			// Is this a overriding filter?
			filter = getEntityFilter(project);
			// A project filter replaces the current filter, and it stays in place after this call
			// until resetFilter or setFilter is called. With no project filter, the previous
			// filter is kept.
			if (filter != null)
				setFilter(filter);

			return extractEntities(project);
		}
	}

	/**
	 * <p>Actually perform the extraction of the Entities from the project.</p>
	 * <p>The Items are extracted by the internal Item extractor and the
	 * Entities they contain are filtered by the current entity filter.</p>
	 * @param project The project to extract the Entities from.
	 * @return The extracted Entities.
	 * @exception NdRomException The Entities could not be extracted due to some problem.
	 */
	protected NdPromEntity[] extractEntities(NdPromProject project)
		throws NdRomException {

		// The Item extractor applies its own breadth and item filter before any Entity is looked
		// at.
		return extractFromItems(itemExtractor.extract(project));
	}

	/**
	 * <p>Extract all Entities contained in the provided {@link NdPromDirectory Directory}.
	 * A filter can be set prior to the call if desired.</p>
	 * @param dir The directory to extract the contained Entities from.
	 * @return The entities which were extracted.
	 * @exception NdRomException The entities could not be extracted due to
	 * some error.
	 */
	public NdPromEntity[] extract(NdPromDirectory  dir)	throws NdRomException {
		// Breadth is ignored here; the directory and all its subdirectories are walked.
		return extractFromItems(itemExtractor.extract(dir));
	}

	/**
	 * <p>Extract all Entities contained in the provided {@link NdPromItem Item}.
	 * A filter can be set prior to the call if desired.</p>
	 * @param item The item to extract the Entities from.
	 * @return The entities which were extracted.
	 * @exception NdRomException The entities could not be extracted due to
	 * some error.
	 */
	public NdPromEntity[] extract(NdPromItem  item)	throws NdRomException {
		// The Item extractor's item filter is not applied to this item, but the content-read
		// authorization check in extractFromItems still is.
		return extractFromItems(new NdPromItem[] { item });
	}

	/**
	 * <b>Internal use only</b>
	 * <p>Extract all of the prom entities from the list of {@link NdRomQueryResultItem items}
	 * returned from <code>searchQuery</code> in the results <code>resultSet</code>.</p>
	 * @param queryName The name of the query, used only for error reporting.
	 * @param resultSet The result set 
	 * @return The array of <code>NdPromEntity</code> objects.
	 * @exception NdRomException The <code>resultSet</code> contains
	 * some objects which are not entities, items or directories.
	 */
	protected NdPromEntity[] getEntitiesFromResultSet(String queryName, NdRomQueryResultSet resultSet)
		throws NdRomException {

		Object			resultObject;
		NdRomQueryResultItem[]	results;
		NdPromEntity[]		entities, subResults;
		int			numQueryResults, i, j;
		Vector			list;

		// An empty result set produces an empty array, not an error.
		results = resultSet.getResults();
		numQueryResults = results.length;

		list = new Vector();
		for (i = 0; i < numQueryResults; i++) {
			resultObject = results[i].getResultObject();

			// Result order is kept, and entities from an Item or Directory are inserted where that
			// result appeared.
			if (resultObject instanceof NdPromEntity)
				list.addElement(resultObject);
			else if (resultObject instanceof NdPromItem) {
				subResults = extract((NdPromItem)resultObject);
				for (j = 0; j < subResults.length; j++)
					list.addElement(subResults[j]);
			} else if (resultObject instanceof NdPromDirectory) {
				subResults = extract((NdPromDirectory)resultObject);
				for (j = 0; j < subResults.length; j++)
					list.addElement(subResults[j]);
			} else {
				// One result of another type aborts the whole call, and entities gathered so far
				// are dropped.
				throw new NdRomException(NdStrings.formatThree("ErrorQueryResultType", resultObject, queryName,
				NdPromEntity.class.getName()));
			}
		}

		entities = new NdPromEntity[list.size()];
		list.copyInto(entities);
		return entities;
	}

	/**
	 * <b>Internal use only</b>
	 * <p>Filter a list of entities with the entity filter of the project, if there is one.</p>
	 * @param project The project being extracted from.
	 * @param entities The list of entities to filter.
	 * @return The list of filtered entities.
	 * @exception NdRomException A filter check caused an error.
	 */
	protected NdPromEntity[] filterEntities(NdPromProject project, NdPromEntity[] entities)
		throws NdRomException {

		NdPromEntityFilter	filter;
		Vector			list;
		NdPromEntity[]		filteredEntities;
		int			i;

		// Is this a overriding filter?
		filter = getEntityFilter(project);
		if (filter == null)
			return entities;

		list = new Vector(entities.length);
		for (i = 0; i < entities.length; i++) {
			if (filter.isEntityIncluded(entities[i]))
				list.addElement(entities[i]);
		}

		filteredEntities = new NdPromEntity[list.size()];
		list.copyInto(filteredEntities);

		return filteredEntities;
	}

	/** Extracts the Entities in the provided Items. */
	private NdPromEntity[] extractFromItems(NdPromItem[] items)
		throws NdRomException {

		NdPromEntity		entity;
		NdPromInstance		instance;
		Vector			list, exceptions;
		NdPromEntity[]		resultArray;
		int			i, contentType;
		boolean			suppressEntityExtraction;

		// The capacity assumes about one Entity per Item; the Vector grows when Groups or Rulesets
		// add more.
		list = new Vector(items.length);
		// Exception recording
		exceptions = new Vector();
		// Start the list of unextracted Items if reporting is on and no extraction created it yet
		if (reportUnextracted && unextractedItems == null)
			unextractedItems = new Vector();

		// Is extraction of actual Entity content suppressed?
		suppressEntityExtraction = NdSystemProperties.isProviderEntityExtractionDisabled();

		// Gather the entities
		for (i = 0; i < items.length; i++) {
			// Skip unreadable content unless failing on unauthorized content is on
			if (!isFailOnUnauthorizedContent() &&
				!items[i].isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(items[i]))) {
				// On to the next one
				continue;
			}

			try {
				// This must be reset for each item. Otherwise an Entity left over from the
				// previous item would be added again when this item is only recorded as
				// unextracted.
				entity = null;

				// Content types other than 1 and 3 fall to the final else and are skipped.
				contentType = NdPromProjectUtil.getContentType(items[i]);
				// Content type 1 holds an Entity, content type 3 an Instance
				if (contentType == 1) {
					// If Entity extraction suppressed or item not already loaded, we can't access the Entity content
					if (reportUnextracted &&
					    (suppressEntityExtraction || !items[i].isItemStorageContentLoaded()))
						unextractedItems.addElement(items[i]);
					else
						entity = (NdPromEntity)items[i].getItemContent();
				} else if (contentType == 3) {
					// Only NdPromResolvedEntityException is handled here. Other NdRomExceptions
					// reach the outer catch and are collected.
					try {
						// If Entity extraction suppressed, we can't access the Instance content
						if (reportUnextracted) {
							// When extraction is suppressed, the item content is never read, so
							// the Instance is not loaded.
							if (suppressEntityExtraction)
								unextractedItems.addElement(items[i]);
							// If Entity extraction was suppressed while extracting the Instance
							else if (!items[i].isItemStorageContentLoaded())
								unextractedItems.addElement(items[i]);
							// Report the Item if the Instance yields no Entity
							else {
								instance = (NdPromInstance)items[i].getItemContent();
								// With reporting on, an Instance that resolves to no Entity is
								// recorded instead of being silently skipped.
								if ((entity = instance.getResolvedEntity(false)) == null)
									unextractedItems.addElement(items[i]);
							}
						} else {
							instance = (NdPromInstance)items[i].getItemContent();
							// With reporting off, a null result is simply skipped by the check
							// below.
							entity = instance.getResolvedEntity();
						}
					} catch (NdPromResolvedEntityException nercExc) {
						// Report it
						processResolvedEntityException(nercExc, items[i]);

						// Nothing from this item is added, whether the exception was recorded or
						// rethrown.
						continue;
					}

					// Don't waste anymore of our time
					if (entity == null)
						continue;
				} else {
					// Don't waste anymore of our time
					continue;
				}

				// For content type 1 this can still be null, when the item was recorded as
				// unextracted.
				if (entity != null) {
					// The container is filtered on its own. A Group or Ruleset rejected by the
					// filter still has its members searched below.
					addFilteredEntity(entity, list);

					// If we allow searching into Groups for Entities, continue
					if (entity instanceof NdPromGroup) {
						// If we are searching top level only - don't go any deeper
						if (searchDepth >= DEPTH_GROUPS)
							addFilteredGroupItems(((NdPromGroup)entity).getGroupItems(), list);
					}

					// If we allow searching into Rulesets for Entities, continue
					if (entity instanceof NdPromSrlRuleset) {
						// If we are searching top level only - don't go any deeper
						if (searchDepth >= DEPTH_RULESETS)
							addFilteredRulesetItems(((NdPromSrlRuleset)entity).getSrlRulesetItems(), list);
					}
				}
			} catch (NdRomException exc) {
				// One failing item does not stop the others; all failures are reported together
				// after the loop.
				exceptions.addElement(exc);
			}
		}

		// The array is built before the throw so that the exception carries the entities that were
		// extracted.
		resultArray = new NdPromEntity[list.size()];
		list.copyInto(resultArray);

		// If we gathered some exceptions, let the caller know it
		if (exceptions.size() != 0)
			throw new NdPromEntityExtractionException(items, resultArray, exceptions);

		return resultArray;
	}

	/**
	 * Processes an {@link NdPromResolvedEntityException NdPromResolvedEntityException}. This
	 * implementation adds the item to the <i>unextractedItems</i> list when unextracted Items
	 * are reported and otherwise rethrows the exception. Subclasses can
	 * override this method to do some additional processing, such as logging the exception.
	 * @param nercExc The <code>NdPromResolvedEntityException</code> to process.
	 * @param item The <code>NdPromItem</code> that the <code>NdPromResolvedEntityException</code> is
	 * related to.
	 * @exception NdPromResolvedEntityException Unextracted Items are not being reported.
	 */
	protected void	processResolvedEntityException(NdPromResolvedEntityException nercExc, NdPromItem item)
		throws NdPromResolvedEntityException {

		// With reporting on, the exception is swallowed and the item is recorded; otherwise the
		// caller sees it.
		if (reportUnextracted)
			unextractedItems.addElement(item);
		else
			throw nercExc;
	}

	/**
	 * Adds the items from a ruleset to the provided vector after they have been
	 * filtered based on the current filter.
	 */
	protected void addFilteredRulesetItems(NdPromSrlRulesetItem[] rsItems, Vector entities)
		throws NdRomException {

		int	i;

		for (i = 0; i < rsItems.length; i++) {
			// Non-Entity Ruleset items are ignored, and Ruleset items are never searched any
			// deeper.
			if (rsItems[i] instanceof NdPromEntity)
				addFilteredEntity((NdPromEntity)rsItems[i], entities);
		}
	}

	/**
	 * Adds the items from a group to the provided vector after they have been
	 * filtered based on the current filter.
	 */
	protected void addFilteredGroupItems(NdPromGroupItem[] groupItems, Vector entities)
		throws NdRomException {

		NdPromGroupItem	groupItem;
		int		i;

		for (i = 0; i < groupItems.length; i++) {
			groupItem = groupItems[i];
		
			// Groups nested in a Group are added but not expanded; only Rulesets inside a Group
			// are searched, and only at DEPTH_RULESETS.
			if (groupItem instanceof NdPromEntity) {
				addFilteredEntity((NdPromEntity)groupItem, entities);
				// If we are searching all of the way down to Rulesets...
				if (groupItem instanceof NdPromSrlRuleset) {
					// If we are searching top level only - don't go any deeper
					if (searchDepth >= DEPTH_RULESETS)
						addFilteredRulesetItems(((NdPromSrlRuleset)groupItem).getSrlRulesetItems(), entities);
				}
			}
		}
	}

	/**
	 * <p>Adds the provided entity to the vector if the current filter is met.</p>
	 * @param entity The entity to add after filtering.
	 * @param entities The collection of current filtered objects.
	 * @exception NdRomException A filter check caused an error.
	 */
	protected void addFilteredEntity(NdPromEntity entity, Vector entities)
		throws NdRomException {

		// The same filter decides for top-level Entities, Group members and Ruleset items alike.
		if (entityFilter.isEntityIncluded(entity))
			entities.addElement(entity);
	}

	/**
	 * Sets the entity extraction filter to be used by the current extractor.
	 * @param filter The new entity extraction filter to be used.
	 */
	public void	setFilter(NdPromEntityFilter filter) {
		// The filter takes effect on the next extraction and replaces any project filter applied
		// earlier.
		entityFilter = filter;
	}

	/**
	 * Resets the entity extraction filter to the default.
	 */
	public void	resetFilter() {
		setFilter(defaultEntityFilter);
	}

	/**
	 * <p>Sets the breadth for gathering the initial group of items before the
	 * entity extraction occurs on this group. This value is passed straight on
	 * to this extractors internal {@link NdPromDefaultItemExtractor Item extractor}.
	 * The default is 0.</p>
	 */
	public void	setBreadth(int breadth) {
		// Only project extraction without a query uses breadth; directory and item extraction
		// ignore it.
		itemExtractor.setBreadth(breadth);
	}

	/**
	 * Resets the breadth to 0.
	 * @see #setBreadth(int)
	 * @see NdPromDefaultItemExtractor#resetBreadth()
	 */
	public void	resetBreadth() {
		itemExtractor.resetBreadth();
	}

	/**
	 * <p>Gets the embedded extractor which is used to extract all of the initial
	 * set of {@link NdPromItem prom items} and then filter them. The entities they
	 * contain are in turn passed to the {@link NdPromEntityFilter}
	 * which is set on the current extractor.</p>
	 */
	public NdPromDefaultItemExtractor	getItemExtractor() {
		return itemExtractor;
	}

	/**
	 * <p>Sets whether Groups are searched for entities. {@code true} sets the search depth
	 * to {@link #DEPTH_GROUPS}, {@code false} to {@link #DEPTH_TOP}.</p>
	 * @param	traverseGroups Flag indicating whether to search into Groups.
	 */
	public void	setTraverseGroups(boolean traverseGroups) {
		// This can only select DEPTH_TOP or DEPTH_GROUPS; use setSearchDepth for DEPTH_RULESETS.
		if (traverseGroups)
			setSearchDepth(DEPTH_GROUPS);
		else
			setSearchDepth(DEPTH_TOP);
	}

	/**
	 * Resets the traverse groups flag. This method causes the entity extractor to set the depth property to {@code DEPTH_GROUPS}.
	 * @see #setSearchDepth(int)
	 * @see #resetSearchDepth()
	 */
	public void	resetTraverseGroups() {
		this.resetSearchDepth();
	}

	/**
	 * <p> Sets the depth to which groups and rulesets must be explored.</p>
	 * @param	depth The depth to which groups and rulesets must be explored. Valid values are:
	 * <ul><li>{@link #DEPTH_TOP}</li>
	 * 	<li>{@link #DEPTH_GROUPS}</li>
	 * 	<li>{@link #DEPTH_RULESETS}</li></ul>
	 */
	public void	setDepth(int depth) {
		this.setSearchDepth(depth);
	}

	/**
	 * Resets the search depth to {@code DEPTH_GROUPS}.
	 * @see #setSearchDepth(int)
	 * @see #resetSearchDepth()
	 */
	public void	resetDepth() {
		this.resetSearchDepth();
	} 

	/**
	 * <p> Sets the depth to which groups and rulesets must be explored.</p>
	 * @param	val The depth to which groups and rulesets must be explored. Valid values are
	 * <ul><li>{@link #DEPTH_TOP}</li>
	 * 	<li>{@link #DEPTH_GROUPS}</li>
	 * 	<li>{@link #DEPTH_RULESETS}</li></ul>
	 */
	public void	setSearchDepth(int val) {
		// The value is not validated. Because the checks use >=, a value of 5 acts like
		// DEPTH_RULESETS and -1 like DEPTH_TOP.
		this.searchDepth = val;
	} // end setSearchDepth

	/**
	 * <p> This method resets the search depth. Note that the resulting depth is {@code DEPTH_GROUPS}.</p>
	 * @see #setSearchDepth(int)
	 */
	public void	resetSearchDepth() {
		// Reset it to the default value
		this.setSearchDepth(DEFAULT_DEPTH);
	} // end resetSearchDepth
}
