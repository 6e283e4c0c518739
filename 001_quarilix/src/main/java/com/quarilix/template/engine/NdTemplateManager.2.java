package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.DotNetClassLoadingContext;
import com.quarilix.objects.dotnet.NdAssemblyInfo;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectoryRemovedEvent;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.util.ConnectionChecks;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdTemplateManager implements NdWorkspaceListener, Lockable {

	private NdHashMap templatesByLocation;
	private NdHashMap templatesByReference;
	private final TemplateXmlParser eventHandler;
	private NdTemplateWriter templateWriter;
	private final InstantiationParser instantiationParser;
	private NdInstantiationWriter instantiationWriter;
	private NdDeploymentReader deploymentReader;
	private NdDeploymentWriter deploymentWriter;
	private NdWorkspace workspace;
	private Hashtable connectionProps;
	private NdHashMap properties;
	private final NdProviderContext providerContext;
	private NdReferenceFactory referenceFactory;
	private NdReferenceResolver referenceResolver;
	private final NdHashMap pendingReferences;
	private NdHashMap assemblyInfos;
	private Vector assemblyInfoListeners;
	private NdProviderValuesCache nonInstantiatedContentCache;
	private NdProviderValuesCache instantiatedContentCache;
	private NdProviderValuesCache providerValuesCache;

	// values caches keyed by class
	private NdHashMap providerValueCaches;

	/**
	 * Returns the distinct assemblies that have been associated with templates.
	 */
	public NdAssemblyReference[] getAssemblyInfos() {
		// assemblyInfos maps template references to assembly strings. Templates sharing one string
		// produce a single reference, so three templates bound to two distinct strings return two
		// entries, in key enumeration order.
		Enumeration enumeration = assemblyInfos.keys();
		NdHashMap assemblyStrings = new NdHashMap(101, 1.0f);
		NdArrayList list = new NdArrayList();
		while (enumeration.hasMoreElements()) {
			String assemblyInfoString = (String) assemblyInfos.get(enumeration.nextElement());
			if ((assemblyInfoString != null) && (assemblyStrings.get(assemblyInfoString) == null)) {
				assemblyStrings.put(assemblyInfoString, Boolean.TRUE);
				list.addElement(new NdAssemblyReference(assemblyInfoString));
			}
		}
		NdAssemblyReference[] result = new NdAssemblyReference[list.size()];
		list.copyInto(result);
		return result;
	}

	NdAssemblyReference getAssemblyReference(NdValuedTemplate template) {
		NdAssemblyReference assemblyInfo = null;
		String assemblyValue = (String) assemblyInfos.get(template.getReference());
		if (assemblyValue != null) {
			assemblyInfo = new NdAssemblyReference(assemblyValue);
		}
		return assemblyInfo;
	}

	/**
	 * A null assembly removes the template's binding. Otherwise the assembly and its dependencies
	 * are loaded first, and a load failure is rethrown as NdTemplateRuntimeException before
	 * anything is stored. When .NET support is off, nothing changes and no listener is called.
	 */
	void updateAssemblyInfo(NdValuedTemplate template, NdAssemblyReference assembly) {
		if (NdDotNETLib.isDotNETSupportEnabled(true)) {
			if (assembly != null) {
				NdClassLoadingContext loaderContext = providerContext.getClassLoadingContext();
				if (loaderContext instanceof DotNetClassLoadingContext) {
					try {
						((DotNetClassLoadingContext) loaderContext).loadAssemblies(assembly, assembly.getDependentAssemblyInfos());
					}
					catch (NdAssemblyLoadException e) {
						throw new NdTemplateRuntimeException(e);
					}
				}

				NdAssemblyInfo[] binPaths = null;
				NdAssemblyInfo[] loadedAssemblies = assembly.getDependentAssemblyInfos();
				if ((loadedAssemblies != null) && (loadedAssemblies.length > 0)) {
					NdArrayList assemblies = new NdArrayList(loadedAssemblies.length);
					for (int i = 0; i < loadedAssemblies.length; i++) {
						try {
							// Only dependencies outside the GAC, other than mscorlib, and with a
							// non-empty hint path are recorded as binary paths. binPaths stays
							// null when none qualify.
							if (!loadedAssemblies[i].isInGAC() && !NdDotNETLib.getAssemblySupport().isMSCORLIB(loadedAssemblies[i])) {
								String hintPath = loadedAssemblies[i].getHintPath();
								if ((hintPath != null) && (hintPath.length() > 0)) {
									assemblies.addElement(loadedAssemblies[i]);
								}
							}
						}
						catch (NdDotNETSupportException e) {
							throw new NdTemplateRuntimeException(e);
						}
					}
					if (assemblies.size() > 0) {
						binPaths = new NdAssemblyInfo[assemblies.size()];
						assemblies.copyInto(binPaths);
					}
				}

				NdAssemblyReference binaryPaths = new NdAssemblyReference(assembly, binPaths);
				assemblyInfos.put(template.getReference(),  binaryPaths.getResourcePropertyValue());
			}
			else {
				assemblyInfos.remove(template.getReference());
			}

			// Notify listeners that assembly info has been updated.
			AssemblyInfoListener[] assemblyInfoListeners = new AssemblyInfoListener[this.assemblyInfoListeners.size()];
			this.assemblyInfoListeners.copyInto(assemblyInfoListeners);
			for (int i = 0; i < assemblyInfoListeners.length; i++) {
				assemblyInfoListeners[i].assemblyInfoModified(template);
			}
		}
	}

	public void addAssemblyInfoModifiedListener(AssemblyInfoListener listener) {
		assemblyInfoListeners.addElement(listener);
	}

	public void removeAssemblyInfoModifiedListener(AssemblyInfoListener listener) {
		assemblyInfoListeners.removeElement(listener);
	}

	void registerAssemblies(String assemblies) throws NdAssemblyLoadException {
		if (NdDotNETLib.isDotNETSupportEnabled(true)) {
			if ((assemblies != null) && (assemblies.length() > 0)) {
				// The binding string is a sequence of entries of the form:
				//	ITEM_PATH$ASSEMBLY_VALUE$
				// where '\' escapes the next character of the assembly value.
				AssemblyBinding[] assemblyBindings = parseAssemblyBindings(assemblies);

				NdClassLoadingContext loaderContext = providerContext.getClassLoadingContext();
				// Each binding is stored before its assembly is loaded. If a load throws, this
				// binding and all earlier ones stay registered, and later ones are skipped.
				for (int i = 0; i < assemblyBindings.length; i++) {
					// Register for resolution later.
					assemblyInfos.put(assemblyBindings[i].itemReference, assemblyBindings[i].assemblyValue);
					
					// Load the assembly and the assemblies it depends on.
					if (loaderContext instanceof DotNetClassLoadingContext) {
						NdAssemblyReference assemblyInfo = new NdAssemblyReference(assemblyBindings[i].assemblyValue);
						((DotNetClassLoadingContext) loaderContext).loadAssemblies(assemblyInfo, assemblyInfo.getDependentAssemblyInfos());
					}
				}
			}
		}
	}

	private void onWorkspaceEvent2(NdWorkspaceEvent event) {
		removeAssemblyInfos(event);
		// If the event includes other events (such as removing a directory
		// containing items), remove assemblies for these items.
		if (event instanceof NdWorkspaceDirectoryRemovedEvent) {
			NdWorkspaceEvent[] children = ((NdWorkspaceDirectoryRemovedEvent) event).getChildEvents();
			for (int i = 0; i < children.length; i++) {
				removeAssemblyInfos(children[i]);
			}
		}
	}

	private void removeAssemblyInfos(NdWorkspaceEvent event) {
		// Remove the assembly associations named by the event's assembly attributes
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			NdRepositoryEntryAttribute[] attbs = event.getAttributes();
			NdRepositoryEntryAttribute assemblyAttb;
			for (int i = 0; i < attbs.length; i++) {
				assemblyAttb = attbs[i];
				// Only "dotNetAssembly" attributes are read. Their values use the same
				// "$"-separated format as registerAssemblies.
				if ("dotNetAssembly".equals(assemblyAttb.getAttbId())) {
					String assemblyValue = assemblyAttb.getAttbValue();
					if (assemblyValue != null) {
						AssemblyBinding[] assemblyBindings = parseAssemblyBindings(assemblyValue);
						for (int j = 0; j < assemblyBindings.length; j++) {
							assemblyInfos.remove(assemblyBindings[j].itemReference);
						}
					}
				}
			}
		}
	}

	/**
	 * Parses the binding format "ITEM_PATH$ASSEMBLY_VALUE$...". Backslash escapes apply only
	 * inside the assembly value, so an item path cannot contain '$'. For example, "a/b$X\$Y$c$Z"
	 * yields ("a/b", "X$Y") and ("c", "Z"). A missing final '$' still closes the last entry, and
	 * an empty string yields an empty array.
	 */
	private AssemblyBinding[] parseAssemblyBindings(String assemblyString) {
		Vector bindings = new Vector();
		char[] assemblyNameChars = new char[assemblyString.length()];
		assemblyString.getChars(0, assemblyNameChars.length, assemblyNameChars, 0);
		StringBuffer value = new StringBuffer();
		int idx = 0;
		String itemReferenceValue;
		String assemblyValue;
		NdRepositoryItemReference assemblyItemReference;
		while (idx < assemblyNameChars.length) {
			// Get item reference value.
			while (idx < assemblyNameChars.length) {
				char ch = assemblyNameChars[idx++];
				if (ch == '$') {
					break;
				}
				else {
					value.append(ch);
				}
			}
			itemReferenceValue = value.toString();
			value.setLength(0);

			// Get assembly value
			while (idx < assemblyNameChars.length) {
				char ch = assemblyNameChars[idx++];
				if (ch == '$') {
					break;
				}
				else if (ch == '\\') {
					// The escaped character is copied verbatim, even when it is '$' or '\'.
					value.append(assemblyNameChars[idx++]);
				}
				else {
					value.append(ch);
				}
			}
			assemblyValue = value.toString();
			value.setLength(0);

			if ((itemReferenceValue != null) && (assemblyValue != null)) {
				assemblyItemReference = referenceFactory.createRepositoryItemReference(itemReferenceValue);
				bindings.addElement(new AssemblyBinding(assemblyItemReference, assemblyValue));
			}
		}
		AssemblyBinding[] result = new AssemblyBinding[bindings.size()];
		bindings.copyInto(result);
		return result;
	}

	private static class AssemblyBinding {
		NdRepositoryItemReference itemReference;
		String assemblyValue;

		AssemblyBinding(NdRepositoryItemReference itemReference, String assemblyValue) {
			this.itemReference = itemReference;
			this.assemblyValue = assemblyValue;
		}
	}

	/**
	 * Replaces illegal storage name characters with _.
	 * The system configuration template's reserved name is returned unchanged.
	 *
	 * @param name the name of the item.
	 * @return a valid storage name for the item.
	 */
	public static String sanitizeStorageName(String name) {

		if (name == null)
			return null;

		// use the configuration template's reserved name as is
		if (name.equals("com_quarilix_rom_config.cfg")) {
			return name;
		}

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < name.length(); i++) {
			boolean isLegal = true;
			char ch = name.charAt(i);
			// Both the illegal set and its length are looked up again for every character of the
			// name.
			String illegalChars = getIllegalStorageNameCharacters();
			int illegalCharCount = illegalChars.length();

			for (int j = 0; j < illegalCharCount; j++) {
				if (ch == illegalChars.charAt(j)) {
					isLegal = false;
					break;
				}
			}
			if (isLegal) {
				buf.append(ch);
			}
			else {
				// replace illegal chars with _
				buf.append('_');
			}
		}

		return buf.toString();
	}

	/**
	 * Returns the offset in the String relating to the first
	 * occurance of an illegal name character (or -1 if the
	 * string contains no illegal characters).
	 */
	public static int getIllegalInternalNameCharIndex(String name) {

		if (name == null)
			return -1;

		int result = -1;
		String illegalChars = getIllegalInternalNameCharacters();
		if (illegalChars.length() > 0) {
			for (int i = 0, count = name.length(); i < count; i++) {
				int k = illegalChars.indexOf(name.charAt(i));
				if (k >= 0) {
					return name.indexOf(illegalChars.charAt(k));
				}
			}
		}

		return result;
	}

	/**
	 * Gets a String of characters that are illegal to be used in internal template names.
	 */
	public static String getIllegalInternalNameCharacters() {
		// Narrower than the storage set: '?', '*', '<' and '>' are allowed in internal names.
		return ".$\"/\\:|";
	}

	/**
	 * Gets a String of characters that are illegal to be used in templates' storage names.
	 */
	public static String getIllegalStorageNameCharacters() {
		return ".$\"/\\:|?*<>";
	}

	/**
	 * pendingReferences is not cleared here, so every later connect registers the same references
	 * again before the system folder is indexed.
	 */
	private void reindexReferences() throws NdRepositoryException {
		// Register the pending references with the resolver.
		Enumeration enumeration = pendingReferences.keys();
		NdRepositoryItemReference ref;
		NdLocation loc;
		while (enumeration.hasMoreElements()) {
			ref = (NdRepositoryItemReference) enumeration.nextElement();
			loc = (NdLocation) pendingReferences.get(ref);
			getReferenceResolver().addReference(ref, loc);
		}

		// Index the system folder
		NdLocation[] locations = new NdLocation[] { NdRomConstants.SYSTEM_FOLDER_LOCATION };
		getReferenceResolver().indexDirectories(locations);
	}

	public NdProviderContext getProviderContext() {
		return providerContext;
	}

	public NdTemplateWriter getTemplateWriter() {
		acquireLock();
		try {
			if (templateWriter == null) {
				templateWriter = new NdTemplateWriter();
			}
			return templateWriter;
		}
		finally {
			releaseLock();
		}
	}

	public NdInstantiationWriter getInstantiationWriter() {
		if (instantiationWriter == null) {
			instantiationWriter = new NdInstantiationWriter();
		}
		return instantiationWriter;
	}

	/**
	 * Returns the InstantiationParser, typed as Object.
	 */
	public Object getInstantiationReader() {
		return instantiationParser;
	}

	/**
	 * Returns the TemplateXmlParser, typed as Object.
	 */
	public Object getTemplateReader() {
		return eventHandler;
	}

	public NdDeploymentWriter getDeploymentWriter() {
		if (deploymentWriter == null) {
			deploymentWriter = new NdDeploymentWriter();
		}
		return deploymentWriter;
	}

	public NdDeploymentReader getDeploymentReader() {
		acquireLock();
		try {
			if (deploymentReader == null) {
				deploymentReader = new NdDeploymentReader();
			}
			return deploymentReader;
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * The workspace is opened before the connection properties are stored. The listener is added
	 * last, after indexing.
	 */
	public void connectToRepository(Hashtable props, int openMode) throws NdRepositoryException {
		acquireLock();
		try {
			ConnectionChecks.check(5);
			workspace = (NdWorkspace) NdRepositoryFactory.newRepository(props);
			workspace.openConnection(openMode);
			connectionProps = props;
			getReferenceFactory().getReferenceResolver().setWorkspace(workspace);
			reindexReferences();
			workspace.addWorkspaceListener(this);
		}
		finally {
			releaseLock();
		}
	}

	public void connectToRepository(Hashtable props) throws NdRepositoryException {
		// Uses open mode 1.
		this.connectToRepository(props, 1);
	}

	public void connectToRepository(NdRepositoryConfig config, int openMode) throws NdRepositoryException {
		connectToRepository(NdRepositoryFactory.newRepository(config), openMode);
	}

	/**
	 * The repository must also be an NdWorkspace, because the cast would fail otherwise. Opening
	 * happens here, so connectToWorkspace receives an open connection.
	 */
	public void connectToRepository(NdRepository repository, int openMode) throws NdRepositoryException {
		acquireLock();
		try {
			repository.openConnection(openMode);
			connectToWorkspace((NdWorkspace) repository);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Uses an already-created workspace object for subsequent
	 * reads / writes / loads.
	 *
	 * @param ws the workspace to connect to
	 */
	public void connectToWorkspace(NdWorkspace ws) throws NdRepositoryException {
		acquireLock();
		try {
			ConnectionChecks.check(5);
			workspace = ws;
			getReferenceResolver().setWorkspace(workspace);
			connectionProps = null;
			reindexReferences();
			workspace.addWorkspaceListener(this);
		}
		finally {
			releaseLock();
		}
	}

	public Hashtable getConnectionProps() {
		acquireLock();
		try {
			return connectionProps;
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Errors are collected by the resolver over the whole batch, then thrown together as one
	 * NdDirectoryIndexingException.
	 */
	public void indexDirectories(NdLocation[] directories) throws NdRepositoryException {
		NdReferenceResolver resolver = getReferenceResolver();
		resolver.indexDirectories(directories);
		Exception[] failures = resolver.getIndexingErrors();
		if (failures.length != 0) {
			throw new NdDirectoryIndexingException(failures);
		}
	}

	public void unindexDirectories(NdLocation[] directories) {
		acquireLock();
		try {
			String[][] comps = new String[directories.length][];
			for (int i = 0; i < directories.length; i++) {
				comps[i] = directories[i].getComponents();
			}
			for (Enumeration e = templatesByLocation.keys(); e.hasMoreElements();) {
				LocationKey k = (LocationKey) e.nextElement();
				NdLocation l = k.getLocation3();
				for (int i = 0; i < comps.length; i++) {
					if (isUnderComponents(comps[i], l)) {
						templatesByLocation.remove(k);
						break;
					}
				}
			}
			for (Enumeration e = templatesByReference.keys(); e.hasMoreElements();) {
				NdRepositoryItemReference ref = (NdRepositoryItemReference) e.nextElement();
				NdLocation l = resolveReference(ref);
				if (l != null) {
					for (int i = 0; i < comps.length; i++) {
						if (isUnderComponents(comps[i], l)) {
							templatesByReference.remove(ref);
							break;
						}
					}
				}
			}
			// The cache entries are pruned before the resolver drops the directories, because
			// references are matched through resolveReference, which needs the index still in
			// place. References that no longer resolve are left cached.
			getReferenceResolver().unindexDirectories(directories);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Matches on a whole-component prefix: ["a","b"] covers a/b and a/b/c but not a/bc. An empty
	 * prefix covers every location.
	 */
	private static boolean isUnderComponents(String[] comps, NdLocation l) {
		String[] lcomps = l.getComponents();
		if (lcomps.length < comps.length) {
			return false;
		}
		for (int i = 0; i < comps.length; i++) {
			if (!comps[i].equals(lcomps[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Closes the connection and then detaches. disconnectFromWorkspace alone leaves the connection
	 * open.
	 */
	public void disconnectFromRepository() throws NdRepositoryException {
		acquireLock();
		try {
			workspace.closeConnection();
			disconnectFromWorkspace();
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Requires a connected workspace. Properties set through setProperty are discarded and
	 * replaced by an empty map.
	 */
	public void disconnectFromWorkspace() {
		acquireLock();
		try {
			ConnectionChecks.check(5);
			workspace.removeWorkspaceListener(this);
			workspace = null;
			properties = new NdHashMap(101, 1.0f);
			unloadTemplates();
			if (referenceResolver != null) {
				referenceResolver.dropWorkspace();
			}
		}
		finally {
			releaseLock();
		}
	}

	public boolean isConnectedToRepository() {
		acquireLock();
		try {
			return workspace != null;
		}
		finally {
			releaseLock();
		}
	}

	public String getRepositoryName() throws NdRepositoryException {
		acquireLock();
		try {
			return (workspace != null ? workspace.getName() : null);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * The repository is the workspace itself.
	 */
	public NdRepository getRepository() {
		return getWorkspace();
	}

	public NdWorkspace getWorkspace() {
		acquireLock();
		try {
			return workspace;
		}
		finally {
			releaseLock();
		}
	}

	public NdLocation resolveReference(NdRepositoryItemReference reference) {
		return getReferenceResolver().resolveReference(reference);
	}

	private NdLocation resolveReferenceOrThrow(NdRepositoryItemReference reference) throws NdUnresolvableReferenceException {
		NdLocation location = resolveReference(reference);
		if (location == null) {
			throw new NdUnresolvableReferenceException(reference);
		}
		return location;
	}

	/**
	 * The cache is keyed by the global item reference. On a hit, a reference with an internal
	 * location selects a sub-template or fails. On a miss, the full reference is resolved to a
	 * location and loaded from there.
	 */
	public NdTemplate loadTemplate(NdRepositoryItemReference reference, NdWorkspaceItemLoadingContext context) throws NdTemplateException,
			NdInvalidTemplateException {
		NdRepositoryItemReference itemRef = reference.getGlobalItemReference();
		NdTemplate tmpl = (NdTemplate) templatesByReference.get(itemRef);
		if (tmpl == null) {
			tmpl = loadTemplate(resolveReferenceOrThrow(reference), context);
		}
		else {
			NdLocation internalLocation = reference.getInternalLocation();
			if (internalLocation != null) {
				NdTemplate subTemplate = tmpl.lookupTemplateByInternalLocation(internalLocation);
				if (subTemplate != null) {
					tmpl = subTemplate;
				}
				else {
					throw new NdUnresolvableReferenceException(reference);
				}
			}
		}
		return tmpl;
	}

	/**
	 * Entries are stored under the reference given, so callers pass the global item reference that
	 * loadTemplate looks up.
	 */
	void cacheTemplate(NdRepositoryItemReference ref, NdTemplate t) {
		acquireLock();
		try {
			templatesByReference.put(ref, t);
		}
		finally {
			releaseLock();
		}
	}

	public NdTemplate loadTemplate(NdLocation location) throws NdTemplateException, NdInvalidTemplateException {
		acquireLock();
		try {
			return loadTemplate2(location, true, null);
		}
		finally {
			releaseLock();
		}
	}

	public NdTemplate loadTemplate(NdLocation location, boolean saveDeployment) throws NdTemplateException, NdInvalidTemplateException {
		acquireLock();
		try {
			return loadTemplate2(location, saveDeployment, null);
		}
		finally {
			releaseLock();
		}
	}

	public NdTemplate loadTemplate(NdLocation location, NdWorkspaceItemLoadingContext context) throws NdTemplateException, NdInvalidTemplateException {
		acquireLock();
		try {
			return loadTemplate2(location, true, context);
		}
		finally {
			releaseLock();
		}
	}

	public void setProperty(Object key, Object value) {
		acquireLock();
		try {
			properties.put(key, value);
		}
		finally {
			releaseLock();
		}
	}

	public Object removeProperty(Object key) {
		acquireLock();
		try {
			return properties.remove(key);
		}
		finally {
			releaseLock();
		}
	}

	public Object getProperty(Object key) {
		acquireLock();
		try {
			return properties.get(key);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Returns the cache for non-instantiated content.
	 */
	public NdProviderValuesCache getNonInstantiatedContentCache() {
		return nonInstantiatedContentCache;
	}

	void clearNonInstantiatedCache() {
		nonInstantiatedContentCache.reset();
	}

	/**
	 * Returns the cache for instantiated content.
	 */
	public NdProviderValuesCache getInstantiatedContentCache() {
		return instantiatedContentCache;
	}

	void clearInstantiatedCache() {
		instantiatedContentCache.reset();
	}

	public NdProviderValuesCache getProviderValuesCache() {
		return providerValuesCache;
	}

	public void resetProviderValuesCache() {
		providerValuesCache.reset();
	}

	/**
	 * Returns the values cache kept for the given class, creating it on first use.
	 */
	NdProviderValuesCache getValuesCache(Class c) {
		NdProviderValuesCache valuesCache = (NdProviderValuesCache) providerValueCaches.get(c);
		if (valuesCache == null) {
			valuesCache = new NdProviderValuesCache();
			providerValueCaches.put(c, valuesCache);
		}

		return valuesCache;
	}
}
