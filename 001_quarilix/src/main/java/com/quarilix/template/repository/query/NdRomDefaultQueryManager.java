/*
 * Keeps a registry of query objects grouped by category, finds query templates and instances in
 * repository projects and directories, and builds compiled rule agents from a base query library
 * project. The constructor registers the built-in and configured factories, each producing one
 * query filed under its category, and then subscribes to connection events so that a disconnect
 * stops the shared execution thread and detaches listeners. Location and content lookups pass
 * through QueryItemExtractor and QueryContentLookup, which filter items by type, sub-type and
 * content type through the schema support. Repository events reach QueryEventForwarder, which
 * clears the result caches and passes events on query objects to the registered query manager
 * listeners. BaseQueryProjectHolder lazily opens the library project and resets it when that
 * project changes.
 */
package com.quarilix.template.repository.query;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleBaseResource;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromProjectLifecycleEvent;
import com.quarilix.template.repository.NdPromProjectLifecycleListener;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.ProjectDeployer;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;
import com.quarilix.template.repository.events.NdPromManagementPropertiesListener;
import com.quarilix.template.repository.events.NdPromObjectEvent;
import com.quarilix.template.repository.events.NdPromObjectEventListener;
import com.quarilix.template.repository.events.NdRomConnectionEvent;
import com.quarilix.template.repository.events.NdRomConnectionListener;
import com.quarilix.template.repository.events.NdRomDirectoryUpdatedEvent;
import com.quarilix.template.repository.events.NdRomEntryAddedEvent;
import com.quarilix.template.repository.events.NdRomEntryEvent;
import com.quarilix.template.repository.events.NdRomEntryListener;
import com.quarilix.template.repository.events.NdRomEntryRemovedEvent;
import com.quarilix.template.repository.events.NdRomItemUpdatedEvent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.objects.NdPromQuery;
import com.quarilix.template.repository.query.objects.NdPromQueryContent;
import com.quarilix.template.repository.query.srl.NdPromSrlQueryWrapper;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdLogicQueriesSupportUtil;
import com.quarilix.util.NdSmartFormsSupportUtil;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * <code>NdRomDefaultQueryManager</code> manages the available queries, organized by category.
 */
public class NdRomDefaultQueryManager implements NdRomQueryManager, NdRomConnectionListener {

	/**
	 * Set first in the constructor because factory registration, schema lookups and the project
	 * holder all read it during construction.
	 */
	private NdRomConnectionContext connectionContext;

	/**
	 * May be null, in which case only the internal factories are registered.
	 */
	private NdRomQueryManagerConfig queryManagerConfig;
	
	/**
	 * Built once during construction and kept so that loadInternalJavaQueries can register each of
	 * them.
	 */
	private NdRomQueryFactory[] internalFactories;

	/**
	 * Current queries organized by category.
	 */
	private Hashtable queriesByCategory = new Hashtable();

	/**
	 * Defined query categories.
	 */
	private Hashtable categoriesBySubType;

	/**
	 * Listeners for query manager events.
	 */
	private Vector queryManagerListeners;

	/**
	 * Searches content types 2 and then 1; getQueryAbsoluteLocations selects it for content type
	 * 2.
	 */
	private QueryItemExtractor templateExtractor;
	/**
	 * Searches content type 3 only; selected for content type 3.
	 */
	private QueryItemExtractor instanceExtractor;

	/**
	 * Accepts an item whose content type is 2 or 1, matching the template extractor.
	 */
	private QueryContentLookup templateLookup;
	private QueryContentLookup instanceLookup;

	/**
	 * Registered with an event manager only when addPromObjectEventListenerToEventManager is
	 * called.
	 */
	private QueryEventForwarder eventForwarder;

	/**
	 * Also serves as the monitor that getRuleAgent holds while an agent is created and compiled.
	 */
	private BaseQueryProjectHolder baseProjectHolder;
	private NdRomQueryCacheManager cacheManager;

	/**
	 * Cached after the first successful search and never cleared afterwards.
	 */
	private NdLocation defaultTemplateLocation;

	/**
	 * Replaced by getQueryHandlerThread whenever it is missing or no longer alive.
	 */
	private QueryExecutionThread queryHandlerThread;

	/**
	 * Exists only to serve as a monitor object.
	 */
	private static class ExecutionLock {
	}

	/**
	 * Static, so rule agent compilation is serialized across every instance of this manager within
	 * the class loader.
	 */
	private static ExecutionLock EXECUTION_LOCK = new ExecutionLock();

	/**
	 * Creates the query manager.
	 * 
	 * @param config the configuration of this query manager.
	 * @param context the current repository connection context.
	 */
	public NdRomDefaultQueryManager(NdRomQueryManagerConfig config, NdRomConnectionContext context) {
		// The context and configuration must be stored before initializeQueryFactories, which
		// reads both.
		connectionContext = context;
		queryManagerConfig = config;
		categoriesBySubType = new Hashtable();
		// Seeds the fixed sub-type table; sub-type 0 lists "default" first, so an unknown sub-type
		// and sub-type 0 both resolve to "default".
		categoriesBySubType.put(new Integer(0),new String[]{"default", "crossReference"});
		categoriesBySubType.put(new Integer(41),new String[]{"Verification"});
		categoriesBySubType.put(new Integer(42),new String[]{"Comparison"});
		categoriesBySubType.put(new Integer(47),new String[]{"Logic"});
		// Runs before the extractors and lookups below exist; registration touches only the
		// category tables and the schema manager, so this order works.
		initializeQueryFactories();
		templateExtractor = new QueryItemExtractor(new int[]{2, 1});
		instanceExtractor = new QueryItemExtractor(new int[]{3});
		templateLookup = new QueryContentLookup(new int[]{2, 1});
		instanceLookup = new QueryContentLookup(new int[]{3});
		eventForwarder = new QueryEventForwarder(this);
		// The holder constructor registers itself as a project lifecycle listener through the
		// connection context.
		baseProjectHolder = new BaseQueryProjectHolder();
		cacheManager = new NdRomQueryCacheManager();

		// Registered last, so a connection event cannot arrive before every field is set.
		context.getConnectionManager().addConnectionListener(this);
	}

	private void initializeQueryFactories() {
		// Must precede loadInternalJavaQueries, which reads the array assigned here.
		internalFactories = configureInternalQueryFactories();
		loadInternalJavaQueries();
		if ( queryManagerConfig != null) {
			// Configured factories are registered after the internal ones, so they are appended
			// behind them within each shared category.
			configure(queryManagerConfig);
		}
	}
	
	/**
	 * Concatenates every category array; the order between categories follows Hashtable
	 * enumeration and is not defined. Two passes are used so the result array is sized exactly,
	 * e.g. groups of 3 and 2 queries give an array of 5 with the second group copied at offset 3.
	 */
	private NdRomQuery[] getAllQueries() {
		Vector groups = new Vector();
		int total = 0;
		for (Enumeration groupElements = queriesByCategory.elements(); groupElements.hasMoreElements();) {
			NdRomQuery[] group = (NdRomQuery[]) groupElements.nextElement();
			total += group.length;
			groups.addElement(group);
		}
		NdRomQuery[] querys = new NdRomQuery[total];
		int offset = 0;
		for (int index = 0; index < groups.size(); ++index) {
			NdRomQuery[] group = (NdRomQuery[]) groups.elementAt(index);
			System.arraycopy(group,0,querys,offset,group.length);
			offset += group.length;
		}
		return querys;
	}

	/**
	 * Keeps the queries whose isApplicable accepts the context, in their original order; a null
	 * input array yields an empty result instead of failing.
	 */
	private NdRomQuery[] filterApplicableQueries(NdRomQuery[] querys, NdRomQueryContext context) throws NdRomQueryException {
		Vector applicable = new Vector();
		int count = (querys != null) ? querys.length : 0;
		for (int index = 0; index < count; ++index) {
			if (querys[index].isApplicable(context)) {
				applicable.addElement(querys[index]);
			}
		}
		NdRomQuery[] result = new NdRomQuery[applicable.size()];
		applicable.copyInto(result);
		return result;
	}

	/**
	 * Appends the category to the sub-type's list, e.g. registering "Foo" under sub-type 0 gives
	 * {"default", "crossReference", "Foo"} while getCategoryFromSubType(0) still returns
	 * "default". It then resets the category's query array to empty, so it must run before queries
	 * are added to that category.
	 */
	private void registerCategory(String category, int subType) {
		Integer key = new Integer(subType);
		NdBaseObject.advAssert(category != null);
		String[] categories = (String[]) categoriesBySubType.get(key);
		if (categories != null) {
			String[] copy = new String[categories.length + 1];
			System.arraycopy(categories,0,copy,0,categories.length);
			categories = copy;
			categories[categories.length - 1] = category;
			categoriesBySubType.put(key,categories);
		}
		else {
			categoriesBySubType.put(key,new String[]{category});
		}
		queriesByCategory.put(category,new NdRomQuery[0]);
	}

	/**
	 * Builds a new array one element longer, copies the old entries and puts the new query last; a
	 * category with no stored array starts from length 0.
	 */
	private void addQueryToCategory(NdRomQuery query) {
		// A query without a category is filed under "default", the category of sub-type 0.
		String category = (query.getCategory() != null) ? query.getCategory() : "default";
		NdRomQuery[] querys = (NdRomQuery[]) queriesByCategory.get(category);
		int count = (querys != null) ? querys.length : 0;
		NdRomQuery[] copy = new NdRomQuery[count + 1];
		if (count > 0) {
			copy = new NdRomQuery[count + 1];
			System.arraycopy(querys,0,copy,0,count);
		}
		querys = copy;
		querys[count] = query;
		queriesByCategory.put(category,querys);
	}

	/**
	 * Asks the schema converter for the sub-type of a category name; a result of -1 falls back to
	 * sub-type 0.
	 */
	private int resolveSubType(String category) {
		int subType = connectionContext.getSchemaManager().getSchemaAttributeValueConverter().getSubType(category);
		if (subType == -1) {
			subType = 0;
		}
		return subType;
	}

	/**
	 * A factory registered twice yields two queries in the same category, since nothing checks for
	 * duplicates.
	 */
	private void registerFactory(NdRomQueryFactory factory) {
		// One query is created per factory at registration; its category decides where it is
		// stored, and an unknown category is registered first under the sub-type the schema gives
		// it. A query without a category goes to "default", which is known.
		NdRomQuery query = factory.newQuery(this);
		String category = query.getCategory();
		if ((category != null) && !isKnownCategory(category)) {
			registerCategory(category,resolveSubType(category));
		}
		addQueryToCategory(query);
	}

	/**
	 * Listeners are copied under the monitor and called after it is released, so a listener that
	 * adds or removes listeners changes only later deliveries, and no listener code runs while the
	 * monitor is held.
	 */
	private void fireQueryManagerEvent(NdRomQueryManagerEvent event) {
		NdRomQueryManagerListener[] listeners = null;
		synchronized (this) {
			if (queryManagerListeners != null) {
				listeners = new NdRomQueryManagerListener[queryManagerListeners.size()];
				queryManagerListeners.copyInto(listeners);
			}
		}
		if (listeners != null) {
			for (int index = 0; index < listeners.length; ++index) {
				listeners[index].onQueryManagerEvent(event);
			}
		}
	}

	/**
	 * Scans every sub-type's list until a match is found; a null or empty name is never reported
	 * as known.
	 */
	private boolean isKnownCategory(String category) {
		boolean found = false;
		for (Enumeration subTypes = categoriesBySubType.keys(); subTypes.hasMoreElements() && !found;) {
			String[] categories = (String[]) categoriesBySubType.get(subTypes.nextElement());
			if ((category != null) && (category.length() > 0)) {
				for (int index = 0; index < categories.length && !found; ++index) {
					if (categories[index].equals(category)) {
						found = true;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Creates a new schema support on each call from the connection's current schema manager.
	 */
	private NdRomSchemaSupport createSchemaSupport() {
		return new NdRomSchemaSupport(getConnectionContext().getSchemaManager());
	}

	/**
	 * Builds the project resource of the rules project with a content extractor limited to breadth
	 * 1. The extractor is local, so skipping resetBreadth on a failure leaves no shared state
	 * behind. Repository failures are rethrown as query exceptions that name the project.
	 */
	private NdProjectResource generateBaseQueryResource(NdPromRulesProject project) throws NdRomQueryException {
		try {
			NdPromDefaultEntityContentExtractor extractor = new NdPromDefaultEntityContentExtractor(createSchemaSupport());
			extractor.setBreadth(1);
			NdProjectResource resource = new ProjectDeployer(project,project.getTemplateManager().getProviderContext().getClassLoadingContext()).extractAndBuildProjectResource(project,project.getStorageName(),extractor);
			extractor.resetBreadth();
			return resource;
		}
		catch (NdRomException e) {
			throw new NdRomQueryException(NdStrings.format("ErrorGeneratingProjectResourceFromProject",getEntryDisplayNameSafe(project)),e);
		}
	}

	/**
	 * Returns the display name of the entry, or its storage name when no display name is available.
	 */
	private static String getEntryDisplayNameSafe(NdPromEntry entry) {
		// The finally block provides the storage name both when getDisplayName throws and when it
		// returns null.
		String displayName = null;
		try {
			displayName = entry.getDisplayName();
		}
		catch (NdRomException e) {
			NdPromInternalQueryUtil.verboseDbgTrace(e);
		}
		finally {
			if (displayName == null) {
				displayName = entry.getStorageName();
			}
		}
		return displayName;
	}

	/**
	 * Returns null when the entry is missing or is not a project; instanceof is false for null, so
	 * one check covers both cases.
	 */
	private NdRomProject findQueryLibraryProject(NdRomDirectory directory) throws NdRomException {
		NdRomProject project = null;
		NdRomEntry entry = directory.lookupEntry(NdLocationFactory.createLocation("Query Object Model Library"));
		if ((entry != null) && (entry instanceof NdRomProject)) {
			project = (NdRomProject) entry;
		}
		return project;
	}

	/**
	 * Same pattern as findQueryLibraryProject: null unless the "system" entry exists and is a
	 * directory.
	 */
	private NdRomDirectory findSystemDirectory(NdRomDirectory directory) throws NdRomException {
		NdRomDirectory systemDirectory = null;
		NdRomEntry entry = directory.lookupEntry(NdLocationFactory.createLocation("system"));
		if ((entry != null) && (entry instanceof NdRomDirectory)) {
			systemDirectory = (NdRomDirectory) entry;
		}
		return systemDirectory;
	}

	/**
	 * Excludes a location only when its text contains the marker and the SmartForms support check
	 * reports it unavailable; with support available, every location passes.
	 */
	private boolean isSmartFormsExcluded(NdLocation location) {
		String text = location.toString();
		return (text != null) && (text.indexOf("SmartForms Queries") != -1) && !NdSmartFormsSupportUtil.isSmartFormSupportAvailable();
	}

	private boolean isLogicQueriesExcluded(NdLocation location) {
		String text = location.toString();
		return (text != null) && (text.indexOf("Logic Queries") != -1) && !NdLogicQueriesSupportUtil.isLogicQueriesSupportAvailable();
	}

	/**
	 * Keeps each item's own location unchanged, dropping those excluded by either support check.
	 */
	private NdLocation[] toAbsoluteLocations(NdPromItem[] items) {
		Vector locationList = new Vector();
		for (int index = 0; index < items.length; ++index) {
			NdLocation location = items[index].getLocation();
			if (!isSmartFormsExcluded(location) && !isLogicQueriesExcluded(location)) {
				locationList.addElement(location);
			}
		}
		NdLocation[] locations = new NdLocation[locationList.size()];
		locationList.copyInto(locations);
		return locations;
	}

	/**
	 * Converts each item to a location relative to its project; the first item that fails aborts
	 * the whole conversion with an error naming that item.
	 */
	private NdLocation[] toRelativeLocations(NdPromItem[] items) throws NdRomQueryException {
		Vector locationList = new Vector();
		for (int index = 0; index < items.length; ++index) {
			try {
				NdLocation relativeLocation = NdPromProjectUtil.getRelativeLocation(items[index]);
				if (!isSmartFormsExcluded(relativeLocation) && !isLogicQueriesExcluded(relativeLocation)) {
					locationList.addElement(relativeLocation);
				}
			}
			catch (NdRomException e) {
				throw new NdRomQueryException(NdStrings.format("ErrorGettingLocationFromItem",getEntryDisplayNameSafe(items[index])),e);
			}
		}
		NdLocation[] locations = new NdLocation[locationList.size()];
		locationList.copyInto(locations);
		return locations;
	}

	/**
	 * Finds the queries library among the sub-projects of the system project.
	 */
	private NdPromProject findQueryProject(NdPromProject project) throws NdRomQueryException {
		// Both repository calls are wrapped separately so that the thrown message says which step
		// failed.
		NdPromProject systemProject;
		try {
			systemProject = project.getSystemProject();
		}
		catch (NdRomException e) {
			throw new NdRomQueryException(NdStrings.get("CannotGetSystemProject"),e);
		}
		NdPromProject queryProject = null;
		try {
			NdPromProject[] subProjects = systemProject.getSubProjects();
			for (int index = 0; index < subProjects.length; ++index) {
				// Returns the first sub-project whose display name contains the marker; when none
				// does, the method ends by returning null.
				if (subProjects[index].getDisplayName().indexOf("Queries Library") != -1) {
					return subProjects[index];
				}
			}
		}
		catch (NdRomException e) {
			throw new NdRomQueryException(NdStrings.get("CannotGetQueryProject"),e);
		}
		return queryProject;
	}

	/**
	 * Content type 2 selects the template extractor, 3 the instance extractor.
	 */
	private QueryItemExtractor selectExtractor(int contentType) throws NdRomQueryException {
		// Any other content type is rejected before a scope is examined, so
		// getQueryAbsoluteLocations fails fast on bad input.
		if ((contentType != 2) && (contentType != 3)) {
			throw new NdRomQueryException(NdStrings.get("UnexpectedContentTypeForQueryLocationLookup"));
		}
		else {
			return (contentType == 2) ? templateExtractor : instanceExtractor;
		}
	}

	/**
	 * Stops the query handling thread and detaches the listeners.
	 */
	private void stopQueryHandling() {
		try {
			// Stopping the thread can throw InterruptedException, which is rethrown as an
			// unchecked query exception; on that path the listener cleanup below does not run.
			if ((queryHandlerThread != null) && queryHandlerThread.isAlive()) {
				queryHandlerThread.stopRunning();
			}
			clearEventListeners();
			if (baseProjectHolder != null) {
				baseProjectHolder.unregisterLifecycleListener();
			}
		}
		catch (InterruptedException e) {
			throw new NdRomQueryRuntimeException(NdStrings.get("ErrorStoppingQueryHandlingThread"),e);
		}
	}

	/**
	 * Configure a query factory for each query class specified.
	 * @return factories.
	 */
	protected NdRomQueryFactory[] configureInternalQueryFactories() {
		// Each factory is named by a fully qualified class name and receives the manager's class
		// loading context below. The method runs during construction, so an override sees subclass
		// fields that are not yet initialized.
		NdRomQueryFactory[] factories = {
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefCalledByQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefComposedOfQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefCreatedByQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefCreatesQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefDirectInstanceOfQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInstanceOfQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInheritsQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInheritedByQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInvokesQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefModifiedByQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefModifiesQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefNeedsQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefReadByQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefReadsQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefReferencedByQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnInstanceComposedOfQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnOfTemplateQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnProviderQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnReferringInstanceQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnReferringValueHoldersQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnSubTemplateQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.xref.NdPromJavaXRefInnValueHolderQuery"),
				new NdRomQueryFactory("com.quarilix.template.repository.query.java.NdPromJavaEntityQuery") };

		// Reads the class loading context through the connection configuration's own query manager
		// factory rather than through the config passed to the constructor.
		NdClassLoadingContext classLoadingContext = getConnectionContext().getConfiguration().getRomQueryManagerConfig().getRomQueryManagerFactory().getClassLoadingContext();
		for( int i = 0; i < factories.length; i++ ) {
			factories[i].setClassLoadingContext(classLoadingContext);
		}
		return factories;
	}

	/**
	 * Registers the internal Java queries.
	 */
	protected void loadInternalJavaQueries() {
		// Each factory produces and files exactly one query.
		int length = internalFactories.length;
		for (int index = 0; index < length; ++index) {
			registerFactory(internalFactories[index]);
		}
	}

	public NdRomQueryCacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * Holds the holder's monitor for the whole sequence so that the base resource is not changed
	 * by another caller between adding the function and compiling. The error listener is attached
	 * to the base project only for the duration of this call and is removed in the finally block
	 * even when compilation fails. The category argument is used as the rule function text.
	 */
	public NdRuleAgent getRuleAgent(String category, NdPromProjectErrorListener listener) throws NdRomQueryException, NdResourceException, NdCompilationException {
		Object guard = null;
		synchronized (baseProjectHolder) {
			try {
				baseProjectHolder.addErrorListener(listener);
				NdRuleAgent agent = baseProjectHolder.createAgentForFunction(category);
				baseProjectHolder.compileAndInitialize(agent);
				return agent;
			}
			finally {
				baseProjectHolder.removeErrorListener(listener);
			}
		}
	}

	public NdRomQueryResultSet getCachedResults(NdRomQuery query, NdRomQueryContext context) {
		// Delegates to the cache manager, which receives result sets in onQuerySessionEvent.
		return cacheManager.lookupQueryResultSet(query, context);
	}

	/**
	 * Returns the first category registered for the sub-type, or "default" when the sub-type has
	 * none, e.g. 47 gives "Logic" and an unregistered 99 gives "default".
	 */
	public String getCategoryFromSubType(int subType) {
		String category = "default";
		String[] categories = (String[]) categoriesBySubType.get(new Integer(subType));
		if ((categories != null) && (categories.length > 0)) {
			category = categories[0];
		}
		return category;
	}

	/**
	 * Reverse of getCategoryFromSubType: unknown and null names give 0. If a name is registered
	 * under two sub-types, the result depends on Hashtable key order.
	 */
	public int getSubTypeFromCategory(String category) {
		int subType = -1;
		for (Enumeration subTypes = categoriesBySubType.keys(); subTypes.hasMoreElements() && subType == -1;) {
			Integer key = (Integer) subTypes.nextElement();
			String[] categories = (String[]) categoriesBySubType.get(key);
			for (int index = 0; index < categories.length && subType == -1; ++index) {
				if (categories[index].equals(category)) {
					subType = key.intValue();
				}
			}
		}
		if (subType == -1) {
			subType = 0;
		}
		return subType;
	}

	/**
	 * @see NdRomQueryManager#configure(NdRomQueryManagerConfig)
	 */
	public void configure(NdRomQueryManagerConfig config) {
		// A null factory array from the config registers nothing.
		NdRomQueryFactory[] romQueryFactory = config.getRomQueryFactory();
		int count = (romQueryFactory != null) ? romQueryFactory.length : 0;
		// Registration runs under this object's monitor, but getQueries and lookupQuery read the
		// category table without it.
		synchronized (this) {
			for (int index = 0; index < count; ++index) {
				registerFactory(romQueryFactory[index]);
			}
		}
	}
	
	/**
	 * @see NdRomQueryManager#addPromObjectEventListenerToEventManager(NdPromEventManager)
	 */
	public void addPromObjectEventListenerToEventManager( NdPromEventManager eventManager ) {
		// A null event manager is ignored; otherwise both the forwarder and the base project
		// holder start receiving object events.
		if (eventManager != null) {
			eventForwarder.registerListeners(eventManager);
			eventManager.addPromEventListener(baseProjectHolder);
		}
	}
	
	/**
	 * Passes no event manager to the event forwarder.
	 */
	void clearEventListeners() {
		// With a null event manager registerListeners returns without doing anything.
		eventForwarder.registerListeners(null);
	}

	/**
	 * @see NdRomQueryManager#getConnectionContext()
	 */
	public NdRomConnectionContext getConnectionContext() {
		return connectionContext;
	}

	/**
	 * @see NdRomQueryManager#getQueries(NdRomQueryContext)
	 */
	public NdRomQuery[] getQueries(NdRomQueryContext context) throws NdRomQueryException {
		// Four cases: no context or an empty one returns every query; targets or scopes without a
		// category filter every query; a category without a target returns that category's stored
		// array itself, or null for a category never registered; otherwise the category's queries
		// are filtered, giving an empty array when the category is unknown.
		NdRomQuery[] querys = new NdRomQuery[0];
		NdRomQuery[] result;
		if ((context == null) || (((context.getTarget() == null) && (context.getScope() == null) && (context.getCategory() == null)))) {
			result = getAllQueries();
		}
		else if (((context.getCategory() == null) && ((context.getTarget() != null) || (context.getScope() != null)))) {
			result = filterApplicableQueries(getAllQueries(),context);
		}
		else if (((context.getTarget() == null) && (context.getCategory() != null))) {
			result = (NdRomQuery[]) queriesByCategory.get(context.getCategory());
		}
		else {
			result = filterApplicableQueries((NdRomQuery[]) queriesByCategory.get(context.getCategory()),context);
		}
		return result;
	}

	/**
	 * @see NdRomQueryManager#getQueries()
	 */
	public NdRomQuery[] getQueries() throws NdRomQueryException {
		// Equivalent to calling getQueries with an empty context, which returns every query.
		return getQueries(null);
	}

	/**
	 * @see NdRomQueryManager#addQueryManagerListener(NdRomQueryManagerListener)
	 */
	public void addQueryManagerListener(NdRomQueryManagerListener listener) {
		// Duplicates are allowed, so a listener added twice is notified twice per event.
		synchronized (this) {
			if (queryManagerListeners == null) {
				queryManagerListeners = new Vector();
			}
			queryManagerListeners.addElement(listener);
		}
	}

	/**
	 * @see NdRomQueryManager#removeQueryManagerListener(NdRomQueryManagerListener)
	 */
	public void removeQueryManagerListener(NdRomQueryManagerListener listener) {
		synchronized (this) {
			if (queryManagerListeners != null) {
				// Vector.removeElement removes only the first occurrence, so a listener added
				// twice stays registered once.
				queryManagerListeners.removeElement(listener);
			}
		}
	}

	/**
	 * @see NdRomQueryManager#lookupQuery(String)
	 */
	public NdRomQuery lookupQuery(String name) {
		// The name must not be null, since equals is called on it; the first matching query is
		// returned, in Hashtable enumeration order.
		NdRomQuery query = null;
		for (Enumeration groupElements = queriesByCategory.elements(); query == null && groupElements.hasMoreElements();) {
			NdRomQuery[] group = (NdRomQuery[]) groupElements.nextElement();
			for (int index = 0; index < group.length && query == null; ++index) {
				if (name.equals(group[index].getName())) {
					query = group[index];
				}
			}
		}
		return query;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getDefaultQueryTemplateLocation(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation getDefaultQueryTemplateLocation(NdPromProject project) throws NdRomQueryException {
		// Searches template items of content type 2 at breadth 2 and keeps the first location
		// whose last component is the library name. Once found, it is returned for every later
		// project argument; while none is found the search repeats on each call.
		if (defaultTemplateLocation == null) {
			NdLocation[] queryAbsoluteLocations = getQueryAbsoluteLocations(new NdRomDefaultQueryContext(this,null,project),2,2);
			for (int index = 0; index < queryAbsoluteLocations.length; ++index) {
				NdLocation location = queryAbsoluteLocations[index];
				int componentLength = location.getComponentLength();
				if ((componentLength > 0) && "Query Object Model Library".equals(location.getComponent(componentLength - 1))) {
					defaultTemplateLocation = location;
					break;
				}
			}
		}
		return defaultTemplateLocation;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryInstanceLocations(com.quarilix.template.repository.NdPromDirectory)
	 */
	public NdLocation[] getQueryInstanceLocations(NdPromDirectory directory) throws NdRomQueryException {
		return getQueryInstanceLocations(new NdRomDefaultQueryContext(this,null,directory));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryInstanceLocations(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation[] getQueryInstanceLocations(NdPromProject project) throws NdRomQueryException {
		return getQueryInstanceLocations(new NdRomDefaultQueryContext(this,null,project));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getSystemQueryInstanceLocations(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation[] getSystemQueryInstanceLocations(NdPromProject project) throws NdRomQueryException {
		return getSystemQueryInstanceLocations(new NdRomDefaultQueryContext(this,null,project));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getNonSystemQueryInstanceLocations(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation[] getNonSystemQueryInstanceLocations(NdPromProject project) throws NdRomQueryException {
		return getNonSystemQueryInstanceLocations(new NdRomDefaultQueryContext(this,null,project));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryTemplateLocations(com.quarilix.template.repository.NdPromDirectory)
	 */
	public NdLocation[] getQueryTemplateLocations(NdPromDirectory directory) throws NdRomQueryException {
		return getQueryTemplateLocations(new NdRomDefaultQueryContext(this,null,directory));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryTemplateLocations(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation[] getQueryTemplateLocations(NdPromProject project) throws NdRomQueryException {
		return getQueryTemplateLocations(new NdRomDefaultQueryContext(this,null,project));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getSystemQueryTemplateLocations(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation[] getSystemQueryTemplateLocations(NdPromProject project) throws NdRomQueryException {
		return getSystemQueryTemplateLocations(new NdRomDefaultQueryContext(this,null,project));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getNonSystemQueryTemplateLocations(com.quarilix.template.repository.NdPromProject)
	 */
	public NdLocation[] getNonSystemQueryTemplateLocations(NdPromProject project) throws NdRomQueryException {
		return getNonSystemQueryTemplateLocations(new NdRomDefaultQueryContext(this,null,project));
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getSystemQueryTemplateLocations(com.quarilix.template.repository.query.NdRomQueryContext)
	 */
	public NdLocation[] getSystemQueryTemplateLocations(NdRomQueryContext context) throws NdRomQueryException {
		// Without a project in the context's scope the result is empty; otherwise the queries
		// library sub-project of the system project is searched at breadth 2.
		NdLocation[] locations = new NdLocation[0];
		NdPromProject projectFromScope = NdPromQueryUtil.getProjectFromScope(context.getScope());
		if (projectFromScope != null) {
			NdPromProject project = findQueryProject(projectFromScope);
			locations = toRelativeLocations(templateExtractor.extractFromProject(project,context,2));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getSystemQueryInstanceLocations(com.quarilix.template.repository.query.NdRomQueryContext)
	 */
	public NdLocation[] getSystemQueryInstanceLocations(NdRomQueryContext context) throws NdRomQueryException {
		// Same flow as the system template search, using the instance extractor.
		NdLocation[] locations = new NdLocation[0];
		NdPromProject projectFromScope = NdPromQueryUtil.getProjectFromScope(context.getScope());
		if (projectFromScope != null) {
			NdPromProject project = findQueryProject(projectFromScope);
			locations = toRelativeLocations(instanceExtractor.extractFromProject(project,context,2));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getNonSystemQueryInstanceLocations(com.quarilix.template.repository.query.NdRomQueryContext)
	 */
	public NdLocation[] getNonSystemQueryInstanceLocations(NdRomQueryContext context) throws NdRomQueryException {
		// Searches the scope project itself at breadth 1, unlike the system variant, which
		// searches the library sub-project at breadth 2.
		NdLocation[] locations = new NdLocation[0];
		NdPromProject projectFromScope = NdPromQueryUtil.getProjectFromScope(context.getScope());
		if (projectFromScope != null) {
			locations = toRelativeLocations(instanceExtractor.extractFromProject(projectFromScope,context,1));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getNonSystemQueryTemplateLocations(com.quarilix.template.repository.query.NdRomQueryContext)
	 */
	public NdLocation[] getNonSystemQueryTemplateLocations(NdRomQueryContext context) throws NdRomQueryException {
		NdLocation[] locations = new NdLocation[0];
		NdPromProject projectFromScope = NdPromQueryUtil.getProjectFromScope(context.getScope());
		if (projectFromScope != null) {
			locations = toRelativeLocations(templateExtractor.extractFromProject(projectFromScope,context,1));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryInstanceLocations(com.quarilix.template.repository.query.NdRomQueryContext)
	 */
	public NdLocation[] getQueryInstanceLocations(NdRomQueryContext context) throws NdRomQueryException {
		// A directory scope is searched as a directory and a project scope at breadth 0; any other
		// scope, including null, yields an empty array.
		Object scope = context.getScope();
		NdLocation[] locations = new NdLocation[0];
		if (scope instanceof NdPromDirectory) {
			locations = toRelativeLocations(instanceExtractor.extractFromDirectory((NdPromDirectory) scope,context));
		}
		else if (scope instanceof NdPromProject) {
			locations = toRelativeLocations(instanceExtractor.extractFromProject((NdPromProject) scope,context,0));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryTemplateLocations(com.quarilix.template.repository.query.NdRomQueryContext)
	 */
	public NdLocation[] getQueryTemplateLocations(NdRomQueryContext context) throws NdRomQueryException {
		Object scope = context.getScope();
		NdLocation[] locations = new NdLocation[0];
		if (scope instanceof NdPromDirectory) {
			locations = toRelativeLocations(templateExtractor.extractFromDirectory((NdPromDirectory) scope,context));
		}
		else if (scope instanceof NdPromProject) {
			locations = toRelativeLocations(templateExtractor.extractFromProject((NdPromProject) scope,context,0));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryAbsoluteLocations(com.quarilix.template.repository.query.NdRomQueryContext, int, int)
	 */
	public NdLocation[] getQueryAbsoluteLocations(NdRomQueryContext context, int contentType, int breadth) throws NdRomQueryException {
		// Unlike the relative variants, the caller chooses both the content type and the breadth,
		// and locations are returned as stored on the items.
		QueryItemExtractor extractor = selectExtractor(contentType);
		Object scope = context.getScope();
		NdLocation[] locations = new NdLocation[0];
		if (scope instanceof NdPromDirectory) {
			locations = toAbsoluteLocations(extractor.extractFromDirectory((NdPromDirectory) scope,context));
		}
		else if (scope instanceof NdPromProject) {
			locations = toAbsoluteLocations(extractor.extractFromProject((NdPromProject) scope,context,breadth));
		}
		return locations;
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#getQueryHandlerThread()
	 */
	public NdAsyncRequestHandlerThread getQueryHandlerThread() {
		// The locale is captured only when a thread is created; later callers do not
		// change it.
		Locale locale = NdThreadLocalLocale.getLocale();
		synchronized (this) {
			// A thread that has ended is replaced, so callers always receive a live handler unless
			// it stops after this check.
			if ((queryHandlerThread == null) || !queryHandlerThread.isAlive()) {
				queryHandlerThread = new QueryExecutionThread(Thread.currentThread().getThreadGroup(),"QueryExecutionThread"); //$NON-NLS-1$
				queryHandlerThread.setLocale(locale);
				queryHandlerThread.start();
			}
			return queryHandlerThread;
		}
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#lookupQueryTemplate(com.quarilix.template.repository.NdPromProject, com.quarilix.repository.naming.NdLocation)
	 */
	public NdPromTemplate lookupQueryTemplate(NdPromProject project, NdLocation location) throws NdRomQueryException {
		Object guard = null;
		try {
			// Returns null when the location does not resolve to an item of type 54 with content
			// type 2 or 1.
			return (NdPromTemplate) templateLookup.lookupContent(project,location);
		}
		catch (NdRomException e) {
			throw new NdRomQueryException(NdStrings.format("ErrorLookingUp",location.toString()),e);
		}
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#lookupQueryInstance(com.quarilix.template.repository.NdPromProject, com.quarilix.repository.naming.NdLocation)
	 */
	public NdPromInstance lookupQueryInstance(NdPromProject project, NdLocation location) throws NdRomQueryException {
		Object guard = null;
		try {
			// Returns null when the location does not resolve to an item of type 54 with content
			// type 3.
			return (NdPromInstance) instanceLookup.lookupContent(project,location);
		}
		catch (NdRomException e) {
			throw new NdRomQueryException(NdStrings.format("ErrorLookingUp",location.toString()),e);
		}
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#createQuery(com.quarilix.template.repository.objects.NdPromTemplate)
	 */
	public NdRomQuery createQuery(NdPromTemplate template) throws NdRomQueryException {
		// Each call wraps the template in a new query object; nothing is registered in the
		// category table.
		return new NdPromSrlQueryWrapper(this,template);
	}

	/**
	 * @see com.quarilix.template.repository.query.NdRomQueryManager#createQuery(com.quarilix.template.repository.objects.NdPromInstance)
	 */
	public NdRomQuery createQuery(NdPromInstance instance) throws NdRomQueryException {
		return new NdPromSrlQueryWrapper(this,instance);
	}

	/**
	 * Maps a query session event to a query manager event; on session type 2 the result set is also cached.
	 */
	public void onQuerySessionEvent(NdRomQuerySessionEvent event) {
		// Session types 0 to 3 map to manager event types 3 to 6; any other type fires nothing.
		int eventType = -1;
		switch (event.getEventType()) {
			case 0:
				eventType = 3;
				break;
			case 1:
				eventType = 4;
				break;
			case 2:
				eventType = 5;
				// On completion the session's result set is stored under its query and query
				// context, which is where getCachedResults looks it up.
				NdRomQuerySession source = (NdRomQuerySession) event.getSource();
				NdRomQuery query = source.getQuery();
				NdRomQueryContext queryContext = source.getQueryExecContext().getQueryContext();
				cacheManager.addQueryReslutSet(query,queryContext,source.getResultSet());
				break;
			case 3:
				eventType = 6;
				break;
			default:
				eventType = -1;
		}
		if (eventType != -1) {
			fireQueryManagerEvent(new NdRomQueryManagerEvent(this,event,eventType));
		}
	}

	public void onConnectionEvent(NdRomConnectionEvent event) {
		// Connection event types 2 and 3 both stop the thread and detach the listeners.
		if ((event.getType() == 3) || (event.getType() == 2)) {
			stopQueryHandling();
		}
	}

	public void clearQueryCaches(EventObject object) {
		// Removes cached results related to the event and then clears the runtime caches.
		cacheManager.cleanQueryResultCache(object);
		cacheManager.clearRuntimeCaches();
	}

	public void clearDynamicCaches() {
		cacheManager.clearDynamicCaches();
	}

	/**
	 * Holds the base query library project and the rule resources built from it.
	 */
	private final class BaseQueryProjectHolder implements NdPromObjectEventListener, NdPromProjectLifecycleListener {

		/**
		 * Built from the base project and then reused; its rule resources are replaced for each
		 * new agent.
		 */
		private NdProjectResource baseResource;

		private NdPromProject baseProject;

		/**
		 * True only while createProject runs in openBaseProject, so the lifecycle handler acts
		 * only on the library project being opened here.
		 */
		private boolean loadingBaseProject = false;

		/**
		 * Instanciates a BaseQueryProjectHolder
		 */
		public BaseQueryProjectHolder() {
			getConnectionContext().getProjectFactory().addProjectLifecycleListener(this);
		}

		private void openBaseProject() throws NdRomQueryException {
			// Opens again when the project was never opened or has been disposed.
			if (baseProject == null || baseProject.isDisposed()) {
				try {
					NdRomDirectory root = getConnectionContext().getRoot();
					NdRomDirectory directory = findSystemDirectory(root);
					if (directory != null) {
						NdRomProject project = findQueryLibraryProject(directory);
						if (project != null) {
							// Set before createProject, since the lifecycle event that installs
							// the class loading context arrives during that call.
							loadingBaseProject = true;
							baseProject = getConnectionContext().getProjectFactory().createProject(project);
						}
					}
				}
				catch (NdRomException e) {
					throw new NdRomQueryException(NdStrings.get("CantOpenBaseQueryPromProject"),e);
				}
				finally {
					// Cleared even when opening fails, so a later unrelated lifecycle event cannot
					// act on a stale flag.
					loadingBaseProject = false;
				}
			}
		}

		/**
		 * Generate the resources associated to a Query Library Project.
		 * @exception NdRomQueryException Cannot find query library.
		 */
		private void loadBaseProject() throws NdRomQueryException {
			openBaseProject();
			// A null project, when the system directory or library is missing, also fails the
			// instanceof test and ends in the exception.
			if (baseProject instanceof NdPromRulesProject) {
				baseResource = generateBaseQueryResource((NdPromRulesProject) baseProject);
				return;
			}
			throw new NdRomQueryException(NdStrings.get("UnableGenerateBaseQueryPromProject"));
		}

		/**
		 * Removes all rule resources.
		 */
		private void removeRuleResources() {
			// The array is read once before the loop, so removing entries does not affect the
			// iteration.
			NdResource[] resources = baseResource.getResources();
			for (int index = 0; index < resources.length; ++index) {
				if (resources[index] instanceof NdRuleBaseResource) {
					baseResource.removeResource(resources[index]);
				}
			}
		}

		private void addQueryFunction(String function) throws NdRomQueryException {
			// Leaves the base resource with no rule resources, so the agent built next holds only
			// this function's rule.
			ensureBaseResource();
			try {
				NdStringRuleBaseResource resource = new NdStringRuleBaseResource(function);
				baseResource.addResource(resource);
			}
			catch (NdResourceException e) {
				throw new NdRomQueryException(NdStrings.get("ErrorAddingQueryFunctionToProject"),e);
			}
		}

		/**
		 * Loads the base resource if needed, then removes its rule resources.
		 */
		public void ensureBaseResource() throws NdRomQueryException {
			// Loads on first use and again after resetBaseProject has cleared the resource.
			if (baseResource == null) {
				loadBaseProject();
			}
			if (baseResource != null) {
				removeRuleResources();
			}
		}

		public NdRuleAgent compileAndInitialize(NdRuleAgent agent) throws NdResourceException, NdCompilationException {
			// Only compilation runs under the shared static lock; initialization happens outside
			// it.
			synchronized (EXECUTION_LOCK) {
				agent.compile();
			}
			agent.initialize();
			return agent;
		}

		public NdRuleAgent createRuleAgent() throws NdRomQueryException {
			Object guard = null;
			try {
				// Any failure while creating or loading is wrapped in a query exception.
				NdRuleAgent agent = NdRuleAgent.createRuleAgent(baseResource);
				agent.loadProject();
				return agent;
			}
			catch (Exception e) {
				throw new NdRomQueryException(e);
			}
		}

		public NdRuleAgent createAgentForFunction(String function) throws NdRomQueryException {
			addQueryFunction(function);
			return createRuleAgent();
		}

		/**
		 * Clearing both makes the next ensureBaseResource reopen the project and rebuild its
		 * resource.
		 */
		public void resetBaseProject() {
			baseProject = null;
			baseResource = null;
		}

		public void addErrorListener(NdPromProjectErrorListener listener) throws NdRomQueryException {
			// Opened first so that the listener has a project to attach to.
			openBaseProject();
			baseProject.addProjectErrorListener(listener);
		}

		public void removeErrorListener(NdPromProjectErrorListener listener) {
			if (baseProject != null) {
				baseProject.removeProjectErrorListener(listener);
			}
		}

		public void unregisterLifecycleListener() {
			NdRomConnectionContext connectionContext = getConnectionContext();
			connectionContext.getProjectFactory().removeProjectLifecycleListener(this);
		}

		/**
		 * @see com.quarilix.template.repository.events.NdPromObjectEventListener#onPromObjectEvent(com.quarilix.template.repository.events.NdPromObjectEvent)
		 */
		public void onPromObjectEvent(NdPromObjectEvent event) {
			// Nothing is loaded yet in the other case, so there is nothing to reset.
			if (baseProject != null || baseResource != null) {
				Object promObject = event.getPromObject();
				NdPromProject project = null;
				if (promObject instanceof NdPromItem) {
					project = ((NdPromItem) promObject).getProject();
				}
				// Content objects are traced back through their item when the object is not an
				// item itself.
				if (project == null && promObject instanceof NdPromItemContent && ((NdPromItemContent) promObject).getItem() != null) {
					project = ((NdPromItemContent) promObject).getItem().getProject();
				}
				// Compared by identity: only events on the currently held project instance reset
				// it.
				if (project == baseProject) {
					switch (event.getID()) {
						case 0:
						case 1:
						case 2:
							resetBaseProject();
							break;
					}
				}
			}
		}

		/**
		 * @see com.quarilix.template.repository.NdPromProjectLifecycleListener#onProjectLifecycleEvent(com.quarilix.template.repository.NdPromProjectLifecycleEvent)
		 */
		public void onProjectLifecycleEvent(NdPromProjectLifecycleEvent event) throws NdRomException {
			NdPromProject project = event.getProject();
			switch (event.getType()) {
				case 2:
					// Acts only on the library project while openBaseProject is loading it, then
					// clears the flag so a second event is ignored.
					if ("Query Object Model Library".equals(project.getStorageName()) && loadingBaseProject) {
						NdPromProjectUtil.installExtensibleClassLoadingContext(project,project.getTemplateManager().getProviderContext().getClassLoadingContext());
						loadingBaseProject = false;
					}
					break;
				case 4:
					// A type 4 event on the held project discards it and its resource.
					if (project == baseProject) {
						resetBaseProject();
					}
					break;
			}
		}
	}

	/**
	 * Thread executing the queries with the locale of the thread that created it.
	 */
	static class QueryExecutionThread extends NdAsyncRequestHandlerThread {

		private Locale locale;

		public QueryExecutionThread(ThreadGroup group, String name) {
			super(group,name);
		}

		/**
		 * @see com.quarilix.system.NdAsyncRequestHandlerThread#processRequest(java.lang.Object)
		 */
		public void processRequest(Object request) {
			// Set on every request, since the thread's local locale must match the one captured
			// when the thread was created.
			NdThreadLocalLocale.setLocale(locale);
			((NdRomAbstractQueryExecutor) request).execute();
		}

		public void setLocale(Locale locale) {
			this.locale = locale;
		}
	}

	/**
	 * Extracts the query items of the given content types.
	 */
	class QueryItemExtractor {

		/**
		 * Shared by every call; each extraction sets its filter and breadth before extracting.
		 */
		private NdPromDefaultItemExtractor itemExtractor;

		private int[] contentTypes;

		public QueryItemExtractor(int[] contentTypes) {
			this.contentTypes = contentTypes;
			itemExtractor = new NdPromDefaultItemExtractor(createSchemaSupport());
		}

		/**
		 * Returns a new array with the first array's items followed by the second's.
		 */
		private NdPromItem[] concatItems(NdPromItem[] items1, NdPromItem[] items2) {
			NdPromItem[] items = new NdPromItem[items1.length + items2.length];
			System.arraycopy(items1,0,items,0,items1.length);
			System.arraycopy(items2,0,items,items1.length,items2.length);
			return items;
		}

		/**
		 * Runs one pass per content type and concatenates the results in array order, e.g. the
		 * template extractor returns type-2 items followed by type-1 items. A failure in any pass
		 * aborts the whole call with an error naming the project.
		 */
		public NdPromItem[] extractFromProject(NdPromProject project1, NdRomQueryContext context, int breadth) throws NdRomQueryException {
			NdPromItem[] items = new NdPromItem[0];
			for (int index = 0; index < contentTypes.length; ++index) {
				itemExtractor.setFilter(new QueryContentTypeFilter(context,contentTypes[index],createSchemaSupport()));
				itemExtractor.setBreadth(breadth);
				try {
					NdPromItem[] itemSet = itemExtractor.extract(project1);
					items = concatItems(items,itemSet);
				}
				catch (NdRomException e) {
					throw new NdRomQueryException(NdStrings.format("ErrorGettingElementsFromProject",getEntryDisplayNameSafe(project1)),e);
				}
			}
			return items;
		}

		/**
		 * The breadth is not set here, so the shared extractor keeps the breadth last set by
		 * extractFromProject.
		 */
		public NdPromItem[] extractFromDirectory(NdPromDirectory directory1, NdRomQueryContext context) throws NdRomQueryException {
			NdPromItem[] items = new NdPromItem[0];
			for (int index = 0; index < contentTypes.length; ++index) {
				itemExtractor.setFilter(new QueryContentTypeFilter(context,contentTypes[index],createSchemaSupport()));
				try {
					NdPromItem[] itemSet = itemExtractor.extract(directory1);
					items = concatItems(items,itemSet);
				}
				catch (NdRomException e) {
					throw new NdRomQueryException(NdStrings.format("ErrorGettingElementsFromDirectory",getEntryDisplayNameSafe(directory1)),e);
				}
			}
			return items;
		}
	}

	/**
	 * Looks up the content of query items of the given content types.
	 */
	class QueryContentLookup {

		private int[] contentTypes;

		public QueryContentLookup(int[] contentTypes) {
			this.contentTypes = contentTypes;
		}

		/**
		 * True when the item's content type equals any of the configured types.
		 */
		private boolean hasContentType(NdPromItem item1, NdRomSchemaSupport support) {
			boolean found = false;
			for (int index = 0; index < contentTypes.length; ++index) {
				if (support.getContentType(item1) == contentTypes[index]) {
					found = true;
					break;
				}
			}
			return found;
		}

		protected boolean isQueryItem(NdPromItem item) {
			NdRomSchemaSupport support = createSchemaSupport();
			return ((support.getType(item) == 54) && hasContentType(item,support));
		}

		public NdPromItemContent lookupContent(NdPromProject project1, NdLocation location) throws NdRomException {
			NdPromItemContent content = null;
			NdPromEntry entry;
			// Absolute locations resolve through the project's absolute lookup, others relative to
			// the project.
			if (location.isAbsolute()) {
				entry = project1.lookupEntryByAbsoluteLocation(location);
			}
			else {
				entry = project1.lookupEntry(location);
			}
			// A missing entry or a non-item entry yields null rather than an error.
			if (entry instanceof NdPromItem) {
				NdPromItem item = (NdPromItem) entry;
				if (isQueryItem(item)) {
					content = item.getItemContent();
				}
			}
			return content;
		}
	}

	/**
	 * Clears the query caches on repository events and forwards events on query objects to the query manager listeners.
	 */
	private class QueryEventForwarder implements NdPromObjectEventListener, NdRomEntryListener, NdPromManagementPropertiesListener {

		private NdRomQueryManager manager;

		private static final int NO_EVENT_TYPE = -1;

		public QueryEventForwarder(NdRomQueryManager manager1) {
			manager = manager1;
		}

		/**
		 * Only query objects and query contents are forwarded; every other object just clears the
		 * caches.
		 */
		private boolean isQueryObject(Object object) {
			return (object instanceof NdPromQuery) || (object instanceof NdPromQueryContent);
		}

		private void forwardEvent(EventObject event, Object object, int eventTye) {
			if (isQueryObject(object) && (eventTye != NO_EVENT_TYPE)) {
				NdRomQueryManagerEvent queryEvent = new NdRomQueryManagerEvent(NdRomDefaultQueryManager.this,event,eventTye);
				fireQueryManagerEvent(queryEvent);
			}
		}

		/**
		 * Caches are cleared for every entry event, whether or not it is forwarded.
		 */
		private void handleEntryEvent(NdRomEntryEvent entryEvent, int eventType) {
			clearQueryCaches(entryEvent);
			forwardEvent(entryEvent,entryEvent.getSource(),eventType);
		}

		public void registerListeners(NdPromEventManager eventManager) {
			if (eventManager != null) {
				eventManager.addPromEventListener(this);
				eventManager.addEntryListener(this);
				eventManager.addManagementPropertiesListener(this);
			}
		}

		/**
		 * Object event IDs 0 and 1 keep their numbers, 2 through 5 all become 2, and any other ID
		 * becomes NO_EVENT_TYPE, which is never forwarded.
		 */
		private int mapObjectEventType(NdPromObjectEvent promObjectEvent) {
			int eventType = NO_EVENT_TYPE;
			switch (promObjectEvent.getID()) {
				case 0:
					eventType = 0;
					break;
				case 1:
					eventType = 1;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					eventType = 2;
					break;
			}
			return eventType;
		}

		/**
		 * @see com.quarilix.template.repository.events.NdPromObjectEventListener#onPromObjectEvent(com.quarilix.template.repository.events.NdPromObjectEvent)
		 */
		public void onPromObjectEvent(NdPromObjectEvent promObjectEvent) {
			int eventType = mapObjectEventType(promObjectEvent);
			clearQueryCaches(promObjectEvent);
			forwardEvent(promObjectEvent,promObjectEvent.getPromObject(),eventType);
		}

		/**
		 * @see com.quarilix.template.repository.events.NdRomEntryListener#entryAdded(com.quarilix.template.repository.events.NdRomEntryAddedEvent)
		 */
		public void entryAdded(NdRomEntryAddedEvent event) {
			handleEntryEvent(event,0);
		}

		/**
		 * @see com.quarilix.template.repository.events.NdRomEntryListener#entryRemoved(com.quarilix.template.repository.events.NdRomEntryRemovedEvent)
		 */
		public void entryRemoved(NdRomEntryRemovedEvent event) {
			handleEntryEvent(event,1);
		}

		/**
		 * @see com.quarilix.template.repository.events.NdRomEntryListener#directoryUpdated(com.quarilix.template.repository.events.NdRomDirectoryUpdatedEvent)
		 */
		public void directoryUpdated(NdRomDirectoryUpdatedEvent event) {
			// Directory updates only clear the caches, because NO_EVENT_TYPE is never forwarded.
			handleEntryEvent(event,NO_EVENT_TYPE);
		}

		/**
		 * @see com.quarilix.template.repository.events.NdRomEntryListener#itemUpdated(com.quarilix.template.repository.events.NdRomItemUpdatedEvent)
		 */
		public void itemUpdated(NdRomItemUpdatedEvent event) {
			handleEntryEvent(event,2);
		}

		/**
		 * @see com.quarilix.template.repository.events.NdPromManagementPropertiesListener#managementPropertiesChanged(com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent)
		 */
		public void managementPropertiesChanged(NdPromManagementPropertiesChangedEvent event) {
			// Property changes clear the caches but are never forwarded to listeners.
			clearQueryCaches(event);
		}
	}

	/**
	 * Includes query items of the given content type whose sub-type matches the category of the context.
	 */
	class QueryContentTypeFilter implements NdPromItemFilter {

		private NdRomSchemaSupport support;

		private int contentType;

		private int subType;

		public QueryContentTypeFilter(NdRomQueryContext context, int contentType1, NdRomSchemaSupport support1) {
			contentType = contentType1;
			support = support1;
			// A null context or a null category resolves to sub-type 0.
			String category = null;
			if ( context != null) {
				category = context.getCategory();
			}
			// Resolved once at construction, e.g. a "Logic" category gives 47, so later changes to
			// the category table do not affect this filter.
			subType = getSubTypeFromCategory(category);
		}

		/**
		 * @see com.quarilix.template.repository.deploy.NdPromItemFilter#isPromItemIncluded(com.quarilix.template.repository.NdPromItem)
		 */
		public boolean isPromItemIncluded(NdPromItem item) {
			int type = support.getType(item);
			int itemSubType = support.getSubType(item);
			// All three must match: type 54, the context's sub-type and this filter's content
			// type.
			return type == 54 && itemSubType == subType && support.getContentType(item) == contentType;
		}
	}

}
