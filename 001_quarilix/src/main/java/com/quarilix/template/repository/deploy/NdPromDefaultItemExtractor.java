package com.quarilix.template.repository.deploy;

import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Date;
import java.util.Vector;

/**
 * <p>Default extractor for extracting {@link NdPromItem Items} from a {@link NdPromProject Project}
 * or a {@link NdPromDirectory Directory} or a set of {@link NdPromItem Items}.</p>
 * <p>The filter is configurable via the <i>setFilter</i> method. Reseting the filter is accomplished
 * by a call to <i>resetFilter</i>.
 * The default filter for this extractor is {@link NdPromItemFixedResolvableFilter}.</p>
 * <p>The Breadth is configurable via the <i>setBreadth</i> method. Reseting the breadth is accomplished
 * by a call to <i>resetBreadth</i>. The default value is a breadth of 0.</p>
 * <p>If a call is made to <i>extract</i> with a {@link NdPromProject} parameter, a check is performed
 * to see if there is a {@link NdRomQuery prepared query} on the {@link NdRomExtractorConfig configuration},
 * if there is none, then the extraction uses the breadth setting. However, if there is a prepared query,
 * then the query will be executed and extraction of items will be limited to the results of the query.
 * If there are no items in the results of the query an empty array will be returned. In addition, if one
 * or more Directories are returned, the items they contain will be extracted and included in the array
 * returned from <i>extract</i>. If there are any other
 * objects in the results set besides Items or Directories, then an error will be returned.</p>
 * <p>If a call is made to <i>extract</i> with an {@link NdPromDirectory} parameter, the breadth setting
 * is ignored and only items in that directory and its subdirectories are extracted.</p>
 * <p>When <i>extract</i> is called with an {@link NdPromProject} parameter and there is no prepared query,
 * the breadth setting is used to gather an initial group of directories. Then, each directory in the group is
 * {@link #extract(NdPromDirectory) extracted}.</p>
 * @see NdPromProject
 * @see NdPromDirectory
 * @see NdPromItem
 * @see NdPromItemFilter
 */
public class NdPromDefaultItemExtractor extends NdAbstractPromExtractor implements NdPromItemExtractor {
	/** Time at which the last extraction from a project started */
	private Date lastExtractionTime;

	/** Used as the default filter when the calls to <i>setFilter</i> and <i>resetFilter</i> are used */
	private NdPromItemFilter defaultItemFilter;
	/** Used to determine if an Item is to be included or not */
	private NdPromItemFilter itemFilter;
	/** Controls the Breadth of the items that are extracted when a project is extracted from */
	private int breadth;

	/**
	 * <p>Construct a new item extractor for a configuration.</p>
	 * @param config The configuration describing the environment to extract Items from.
	 * @param context The connection context to use.
	 * @exception NdRomException There was an error during construction of the extractor.
	 */
	public NdPromDefaultItemExtractor(NdRomExtractorConfig config, NdRomConnectionContext context)
		throws NdRomException {

		// Breadth 0 makes project extraction walk every directory returned by the first
		// getAllDirectories case.
		this(config, context, 0);
	}

	/**
	 * <p>Construct a new item extractor for a configuration.</p>
	 * @param config The configuration describing the environment to extract Items from.
	 * @param context The connection context to use.
	 * @param breadth The breadth of the initial extraction
	 * @exception NdRomException There was an error during construction of the extractor.
	 * @see #setBreadth(int)
	 * @see NdPromDirectory
	 * @see NdPromProject
	 */
	public NdPromDefaultItemExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, int breadth)
		throws NdRomException {

		super(config, context);

		construct();
		this.breadth = breadth;
	}

	/**
	 * <p>Construct a new item extractor with preloaded schema support. This
	 * constructor is used when creating a sub-extractor from within the framework.</p>
	 * @param support The schema support to pass to the extractor.
	 */
	public NdPromDefaultItemExtractor(NdRomSchemaSupport support) {
		super(support);

		// Breadth keeps the int default of 0, the same as resetBreadth.
		construct();
	}

	/**
	 * <p>Called from all possible constructors to initialize data common to all.</p>
	 */
	protected void construct() {
		defaultItemFilter = new NdPromItemFixedResolvableFilter();
		// itemFilter and defaultItemFilter start out as the same instance, so resetFilter returns
		// to it.
		itemFilter = defaultItemFilter;
	}

	/**
	 * <p>Extract all <code>Items</code> for the provided {@link NdPromProject}.</p>
	 * <p>Include a check for a {@link NdRomQuery prepared query} which will cause the
	 * extraction to be limited to the results of the query.</p>
	 * @param project The project to extract the Items from.
	 * @return The items that were extracted or an empty array if no Items were found which matched
	 * the criteria.
	 * @exception NdRomException The items could not be extracted due to some error.
	 */
	public NdPromItem[]  extract(NdPromProject project) throws NdRomException {
		NdRomQuery		searchQuery;
		NdRomQueryResultSet	resultSet;
		NdPromItemFilter	filter;

		// Is there a prepared query available?
		if (getQueryConfig() != null) {
			// Make sure there is a session
			if (getQueryManager() == null)
				throw new NdRomException(NdStrings.getString("CannotFindQueryManager"));

			searchQuery = lookupQuery(getQueryConfig());

			// This path does not update lastExtractionTime; only extractItems does, which affects
			// hasChanged.
			resultSet = executeQuery(searchQuery, project);

			// Get the Items and filter if there was a filter set
			return filterItems(project, getItemsFromResultSet(searchQuery.getName(), resultSet));
		} else {
			// Is this a overriding filter?
			filter = getItemFilter(project);
			// A project filter replaces the current filter and stays in place until resetFilter or
			// setFilter is called.
			if (filter != null)
				setFilter(filter);

			return extractItems(project);
		}
	}

	/**
	 * <p>Actually perform the extraction of the Items from the directories
	 * selected by the current breadth.</p>
	 * @param project The project to extract the Items from.
	 * @return The Items found at the project location.
	 * @exception NdRomException The Items could not be extracted due to some problem.
	 */
	protected NdPromItem[] extractItems(NdPromProject project)
		throws NdRomException {

		Vector list;
		NdPromItem[] items;
		NdPromDirectory[] dirs;
		int i;

		// The time is taken before any directory is read, so an item changed during the walk
		// counts as modified on the next hasChanged.
		lastExtractionTime = new Date();

		// build list of items in the directory trees selected by the breadth
		list = new Vector(100);

		try {
			// An unsupported breadth throws here, before any directory is walked.
			dirs = getAllDirectoriesForBreadth(project);

			for (i = 0; i < dirs.length; i++)
				extract(dirs[i], list);
		} catch (NdTemplateException exc) {
			// Template exceptions are wrapped so that callers only ever see NdRomException.
			throw new NdRomException(exc);
		} catch (NdTemplateResolveException exc) {
			throw new NdRomException(exc);
		}

		items = new NdPromItem[list.size()];
		list.copyInto(items);

		return items;
	}

	/**
	 * <b>Internal use only</b>
	 * <p>Extract all of the prom Items from the list of {@link NdRomQueryResultItem items}
	 * returned from <i>searchQuery</i> in the results <i>resultSet</i>.</p>
	 * @param queryName The name of the query, used only for error reporting.
	 * @param resultSet The result set
	 * @return The array of <code>NdPromItem</code> objects.
	 * @exception NdRomException The <i>resultSet</i> contains
	 * some objects which are not Items or Directories.
	 */
	protected NdPromItem[] getItemsFromResultSet(String queryName, NdRomQueryResultSet resultSet)
		throws NdRomException {

		Object			resultObject;
		NdRomQueryResultItem[]	results;
		NdPromItem[]		items, subResults;
		int			numQueryResults, i, j;
		Vector			list;

		results = resultSet.getResults();
		numQueryResults = results.length;

		list = new Vector();
		for (i = 0; i < numQueryResults; i++) {
			resultObject = results[i].getResultObject();

			// Items returned directly by the query skip the current item filter; Directory
			// contents pass through it.
			if (resultObject instanceof NdPromItem)
				list.addElement(resultObject);
			else if (resultObject instanceof NdPromDirectory) {
				subResults = this.extract((NdPromDirectory)resultObject);
				for (j = 0; j < subResults.length; j++)
					list.addElement(subResults[j]);
			} else {
				// One result of another type aborts the call, and items gathered so far are
				// dropped.
				throw new NdRomException(NdStrings.formatThree("ErrorQueryResultType", resultObject, queryName,
					NdPromItem.class.getName()));
			}
		}

		items = new NdPromItem[list.size()];
		list.copyInto(items);
		return items;
	}

	/**
	 * <b>Internal use only</b>
	 * <p>Filter a list of Prom items.</p>
	 * @param project The project being extracted from.
	 * @param items The list of items to filter.
	 * @return The list of filtered items.
	 * @exception NdRomException A filter check caused an error.
	 */
	protected NdPromItem[] filterItems(NdPromProject project, NdPromItem[] items)
		throws NdRomException {

		NdPromItemFilter	filter;
		Vector			list;
		NdPromItem[]		filteredItems;
		int			i;

		// Is this a overriding filter?
		filter = getItemFilter(project);
		// Without a project filter, the same array is returned, not a copy.
		if (filter == null)
			return items;

		list = new Vector(items.length);
		for (i = 0; i < items.length; i++) {
			if (filter.isPromItemIncluded(items[i]))
				list.addElement(items[i]);
		}

		filteredItems = new NdPromItem[list.size()];
		list.copyInto(filteredItems);

		return filteredItems;
	}

	/**
	 * <p>Recursively extract all of the <code>Items</code>.</p>
	 * @param dir The directory to extract the items from.
	 * @param items The vector to add items to that are found.
	 * @exception NdRomException There was some error which caused the Items not to be extracted.
	 */
	protected void extract(NdPromDirectory dir, Vector items)
		throws NdRomException, NdTemplateException, NdTemplateResolveException {

		NdRomEntry[] children = RepositoryEntryUtil.getAllEntries(dir, false);

		for (int i = 0; i < children.length; i++) {
			this.extract(children[i], items);
		}
	}

	protected void extract(NdRomEntry nextGot, Vector items) throws NdRomException, NdTemplateException, NdTemplateResolveException {
		if(!isSkippedEntry(nextGot)) // null entries and "__Items for__" containers are skipped
		{
			if (nextGot instanceof NdPromDirectory) {
				this.extract((NdPromDirectory) nextGot, items);
			}
			else if (nextGot instanceof NdPromItem) {
				this.extract((NdPromItem) nextGot, items);
			}
			else {
				// An unexpected entry type aborts the whole walk with an unchecked exception,
				// which callers do not wrap.
				throw new IllegalArgumentException("Can't extract element of type: " + nextGot.getClass().getName());
			}
		}
	}

	/**
	 * A skipped directory drops its whole subtree. The prefix match is case-sensitive, and a null
	 * entry counts as skipped.
	 */
	private boolean isSkippedEntry(NdRomEntry child) {
		boolean isDeletedItemsContainer = false;

		if (child != null) {
			String storageName = child.getStorageName();

			if ((storageName != null) && (storageName.startsWith("__Items for__")))
				isDeletedItemsContainer = true;

		} else
			isDeletedItemsContainer = true;

		return isDeletedItemsContainer;
	}

	/**
	 * Adds an item to the List of ones which were extracted. This method
	 * is called only after it is determined that the Item passed the current filter.
	 * <p>Subclasses should implement this method rather then overriding extract.</p>
	 * @param item The extracted item.
	 * @param items The List of items that are being returned on the current call.
	 */
	protected void addItem(NdPromItem item, Vector items) {
		// Subclasses override this to change how accepted items are collected, rather than
		// overriding extract.
		items.addElement(item);
	}

	/**
	 * <p>This method throws an <code>IllegalArgumentException</code>
	 * since parameterized entities are not supported.</p>
	 * @param item The parameterized Item that is being extracted as part of an
	 * extract call.
	 * @param items This will be the collection of items being built by this call.
	 */
	protected void extractParameterizedEntity(NdPromItem item, Vector items) {
		throw new IllegalArgumentException("Parameterized entities not yet supported");
	}

	/**
	 * Extracts the Item and applies the current filter to see if it should be added
	 * to the list of extracted items or not.
	 * @param item Item to possibly extract.
	 * @param items The List of objects being gathered by the caller.
	 */
	protected void extract(NdPromItem item, Vector items) throws NdRomException {
		// Directory walks go through here, so every walked item is checked against the current
		// filter.
		if (getCurrentFilter().isPromItemIncluded(item))
			this.addItem(item, items);
	}

	/**
	 * Gets the current {@link NdPromItemFilter} to use. This is the filter set by
	 * <i>setFilter</i> or, if none is set, the default filter.
	 */
	protected NdPromItemFilter	getCurrentFilter() {
		NdPromItemFilter	filter = itemFilter;

		// After setFilter(null), the default filter is used instead of failing.
		if (filter == null)
			filter = defaultItemFilter;

		return filter;
	}

	/**
	 * Gets a list of <code>NdPromDirectory</code> objects relative to the project <i>proj</i>
	 * based on the current breadth setting of this object.
	 */
	protected NdPromDirectory[] getAllDirectoriesForBreadth(NdPromProject proj)
		throws NdRomException {

		NdPromDirectory[]	dirList;

		switch (breadth) {
			case 0:
				dirList = NdPromProjectUtil.getAllDirectories(proj, true, true);
				break;
			case 1:
				dirList = NdPromProjectUtil.getAllDirectories(proj, false, true);
				break;
			case 2:
				// Directories come from the project's system project, not from the project itself.
				dirList = NdPromProjectUtil.getAllDirectories(proj.getSystemProject(), false, true);
				break;
			default:
				// Only 0, 1 and 2 are accepted; setBreadth stores any value, and the error only
				// appears here.
				throw new NdRomException(NdStrings.getString("InvalidBreadthTypeProvided"));
		}

		return dirList;
	}

	/**
	 * <p>This method is used to determine if any Item of the project was modified
	 * since the last extraction from a project.</p>
	 * @param project The project whose Items are checked.
	 * @return <b>true</b> if a modification occurred or no extraction has been done yet, <b>false</b> otherwise.
	 * @exception NdRomException There was some exception when checking modificaton status
	 */
	public boolean hasChanged(NdPromProject project) throws NdRomException {
		boolean changed = false;

		if(lastExtractionTime != null) {
			int idx;
			NdPromItem item;
			// Keep the previous time, extracting again updates it
			Date since = lastExtractionTime;
			// This runs a full extraction, which may also apply the project's item filter to this
			// extractor.
			NdPromItem[] items = this.extract(project);

			for(idx = 0; idx < items.length; idx++) {
				item = items[idx];
				// after() is strict, so an item modified at exactly the previous extraction time
				// does not count as changed.
				if(item.getLastModified().after(since)) {
					changed = true;
					break;
				}
			}
		} else
			changed = true;

		return changed;
	}

	/**
	 * <p>Sets the {@link NdPromItemFilter} to be used by the current extractor.
	 * This filter is applied after the breadth has been applied during extraction.</p>
	 * @param filter The new item filter to be used.
	 */
	public void	setFilter(NdPromItemFilter filter) {
		itemFilter = filter;
	}

	/**
	 * Resets the item filter to the default {@link NdPromItemFixedResolvableFilter}.
	 */
	public void	resetFilter() {
		setFilter(defaultItemFilter);
	}

	/**
	 * Sets the breadth that the extractor uses to gather the set of directories whose
	 * items are extracted when a project is extracted from. Each directory
	 * in the returned collection of directories is {@link #extract(NdPromDirectory) extracted}.
	 * Valid values are:<ul>
	 * <li>0 - all directories of the project, used as the default.</li>
	 * <li>1 - the directories of the project, gathered with the second flag off.</li>
	 * <li>2 - the directories of the project's system project.</li></ul>
	 * Any other value causes an error on extraction.
	 */
	public void setBreadth(int breadth) {
		this.breadth = breadth;
	}

	/**
	 * Resets the breadth to the default value of 0.
	 * @see #setBreadth(int)
	 */
	public void	resetBreadth() {
		setBreadth(0);
	}

	/**
	 * <p>Extract all of the <code>Items</code> located in the provided
	 * directory. If there is a current filter set, then the extracted
	 * Items will be filtered. However, and very importantly, breadth
	 * consideration will be <b>ignored</b> for the call to <i>extract</i>.</p>
	 * @param directory The directory to be extracted.
	 * @return The items found in the given directory.
	 * @exception NdRomException There was some exception when extracting the items
	 * @see #setFilter(NdPromItemFilter)
	 */
	public NdPromItem[] extract(NdPromDirectory directory) throws NdRomException {
		// Breadth is ignored and lastExtractionTime is not updated by this call.
		Vector items = new Vector(100);

		try {
			this.extract(directory, items);

			NdPromItem[] itemsArray = new NdPromItem[items.size()];
			items.copyInto(itemsArray);
			return itemsArray;
		} catch (NdTemplateException exc) {
			throw new NdRomException(exc);
		} catch (NdTemplateResolveException exc) {
			throw new NdRomException(exc);
		}
	}

	/**
	 * <p>Filter the provided set of <code>Items</code> with the current filter.
	 * Breadth consideration will be <b>ignored</b> for this call.</p>
	 * @param items The items to be extracted.
	 * @return The items of the given array which pass the current filter.
	 * @exception NdRomException There was some exception when extracting the items.
	 * @see #setFilter(NdPromItemFilter)
	 */
	public NdPromItem[] extract(NdPromItem[] items) throws NdRomException {
		Vector		tmpItems;
		NdPromItem[]	filteredItems;
		NdPromItem	item;
		int		i;

		tmpItems = new Vector(100);

		for (i = 0 ; i < items.length; i++) {
			item = items[i];

			// The current filter is read for every item, so setFilter(null) falls back to the
			// default here too.
			if (getCurrentFilter().isPromItemIncluded(item))
				tmpItems.addElement(item);
		}

		filteredItems = new NdPromItem[tmpItems.size()];
		tmpItems.copyInto(filteredItems);

		return filteredItems;
	}
}
