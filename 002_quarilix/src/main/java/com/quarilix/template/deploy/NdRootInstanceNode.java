package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.template.engine.NdContentGenerator;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateManager;

/**
	This class represents the base class for instance nodes that are created
	from the root instantiation node. Defines functionality for saving
	the instantiations back to the repository.
*/
public abstract class NdRootInstanceNode extends NdInstanceNode {
	/**
		The node that the locators are delegated to, if any.
	*/
	private NdRootInstanceNode delegateNode;

	// Locator used to locate stored items from the repository.
	private static class Locator {
		/**
		 * Each constructor sets one kind of address: a name, an entry name, or a directory and
		 * item pair. Readers test name first, then entryName, and otherwise use directory and
		 * item.
		 */
		public Locator(String name) {
			this.name = name;
			}

		public Locator(NdLocation entryName) {
			this.entryName = entryName;
			}

		public Locator(NdRepositoryDirectory directory, NdRepositoryItem item) {
			this.directory = directory;
			this.item = item;
			}

		/**
			Name in the repository.
		*/
		public String name;

		/**
			Entry name in the repository.
		*/
		public NdLocation entryName;

		/**
			The directory item that was found in, and its item.
		*/
		public NdRepositoryDirectory directory;
		public NdRepositoryItem item;
		}

	/**
	 * The repository locator is where the node was loaded from; the save locator is where save()
	 * writes. The initFrom methods may make them the same object, and the saveAs methods replace
	 * only the save locator. When a delegate node is set, both are read and written on the
	 * delegate, and these fields go unused.
	 */
	private Locator repositoryLocator;
	private Locator saveLocator;

	/**
	 * Every accessor here goes through this method, so a node without an instantiation element
	 * fails with IllegalStateException rather than a NullPointerException deeper in.
	 */
	NdInstantiation getInstantiation() {
		NdInstantiation result = (NdInstantiation) toInstantiationElement();
		if (result == null)
			throw new IllegalStateException(NdStrings.getString(
				"InstantiationNull"));
		return result;
		}

	/**
	 * The cast requires the delegate to be a root instance node, or a ClassCastException is
	 * thrown. Once it is set, all locator reads and writes are forwarded to it.
	 */
	public void setBLAZE_DelegateNode(NdInstanceNode node) {
		delegateNode = (NdRootInstanceNode) node;
		}

	/**
		Returns the name associated with the instantiation.
		@return the name, a string.
	*/
	public String getBLAZE_Name() {
		return getInstantiation().getName();
		}

	/**
		Sets the name associated with the instantiation.
		@param s the name, a string.
	*/
	public void setBLAZE_Name(String s) {
		getInstantiation().setName(s);
		}

	/**
		Returns the comment associated with the instantiation.
		@return the comment, a string.
	*/
	public String getBLAZE_Comment() {
		return getInstantiation().getComment();
		}

	/**
		Sets the comment associated with the instantiation.
		@param s the comment, a string.
	*/
	public void setBLAZE_Comment(String s) {
		getInstantiation().setComment(s);
		}



	/**
	 * Looked up on the first versioning call and kept. A null lookup is not stored, so each later
	 * call looks it up again before failing.
	 */
	private NdWorkspaceVersionManager versionManager;

	/**
	 * Resolved by name on first use in the error messages below, then shared by all instances.
	 */
	private static Class innovatorRepositoryClass;

	/**
	 * Versioning goes through the version manager of the workspace the template manager is
	 * connected to; without a workspace there is none.
	 */
	private NdWorkspaceVersionManager lookupVersionManager() {
		NdTemplateManager manager = getInstantiation().getManager();
		NdWorkspace workspace = manager.getWorkspace();
		return workspace == null ? null : workspace.getWorkspaceVersionManager();
		}

	private static NdRepositoryEntry[] entriesOf(NdRepositoryItem item) {
		return new NdRepositoryEntry[] { item };
		}

	/**
	 * The workspace version operations return nothing, so the result set of an operation is the
	 * item's version status read after it; a successful empty result set if none is reported.
	 */
	private NdRepositoryVersionResultSet statusAfter(NdRepositoryItem item)
		throws NdRepositoryException {
		NdRepositoryVersionResultSet[] status = versionManager.getStatusInfos(entriesOf(item));
		if (status != null && status.length > 0 && status[0] != null)
			return status[0];
		NdRepositoryVersionResultSet result = new NdRepositoryVersionResultSet();
		result.setSuccessful(true);
		return result;
		}

	/**
	 * Precondition for every versioning operation. Throws NdInstantiationRuntimeException wrapping
	 * a version exception when the repository supplies no version manager.
	 */
	private void ensureVersionManager() {
		if (versionManager == null) {
			versionManager = lookupVersionManager();
			if (versionManager == null)
				throw new NdInstantiationRuntimeException(
					new NdRepositoryVersionException(
						NdStrings.getString("VersioningNotSupported")),
					getInstantiation());
			}
		}

	/**
		Checks out this instance node from the repository.
		@return the repository result set.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet checkOut() {
		NdRepositoryVersionResultSet result = null;

		// Each versioning method keeps this order. The manager is checked first, so a repository
		// without versioning fails before any item lookup. Then the item is fetched, and repository
		// exceptions are rethrown as runtime exceptions tied to this instantiation.
		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			versionManager.checkOut(entriesOf(item));
			result = statusAfter(item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Cancels check out operation.
		@return the result set, which includes information about each item that
			was affected by the operation.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet cancelCheckOut() {
		NdRepositoryVersionResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			versionManager.cancelCheckOut(entriesOf(item));
			result = statusAfter(item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Check in into the repository. 
		@param comment the comment to be associated with the checked in
			instantiation.
		@return the result set, which includes information about each item that
			was affected by the operation.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet checkIn(String comment) {
		NdRepositoryVersionResultSet result = null;
		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			versionManager.checkIn(entriesOf(item), comment);
			result = statusAfter(item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Deletes the file that backs up this instantiation from the repository.
		@return the result set, which includes information about each item that
			was affected by the operation.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet delete() {
		NdRepositoryVersionResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			versionManager.delete(entriesOf(item));
			result = statusAfter(item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Finds the textual difference for this instantiation without
		specifying any versions.
		@return the result set, which includes the text difference.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet difference() {
		return difference(null, null);
		}

	/**
		Finds the textual difference of the version designated by
		<code>fromVersion</code> for this instantiation.
		@param fromVersion the version to diff from.
		@return the result set, which includes the text difference.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet difference(String fromVersion) {
		return difference(fromVersion, null);
		}

	/**
		Finds the textual difference of the version designated by
		<code>fromVersion</code> and the version designated by
		<code>toVersion</code>.
		@param fromVersion the version to diff from.
		@param toVersion the version to diff against.
		@return the result set, which includes the text difference.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet difference(String fromVersion,
		String toVersion) {
		NdRepositoryVersionResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			// A null argument means that version is not given.
			// The workspace manager takes both versions at once (null for the working copy or the
			// latest); a "to" version without a "from" version still yields no result.
			if (fromVersion != null || toVersion == null) {
				String text = versionManager.difference(item, fromVersion, toVersion);
				result = new NdRepositoryVersionResultSet();
				result.setCommandOutput(text == null ? new String[0] : text.split("\\r?\\n"));
				result.setSuccessful(true);
				}
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Returns lock information for this instantiation.
		@return the lock information, all encapsulated into a lock information
			object.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionLockResultSet getEntryLockInfo() {
		NdRepositoryVersionLockResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			result = new NdRepositoryVersionLockResultSet();
			result.setLockInfo(versionManager.getEntryLockInfos(entriesOf(item))[0]);
			result.setSuccessful(true);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Returns the checked in instantiation history information.
		@return the history information, all encapsulated into a
			history information object.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionHistoryResultSet getHistory() {
		NdRepositoryVersionHistoryResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			result = new NdRepositoryVersionHistoryResultSet();
			result.setVersionHistory(versionManager.getHistories(entriesOf(item))[0]);
			result.setSuccessful(true);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Returns the status information.
		@return the status information, all encapsulated into a
			status information object.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionStatusResultSet getStatusInfo() {
		NdRepositoryVersionStatusResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			NdRepositoryVersionResultSet status = statusAfter(item);
			result = new NdRepositoryVersionStatusResultSet();
			result.setSuccessful(status.isSuccessful());
			result.setFailureReason(status.getFailureReason());
			result.setLocation(status.getLocation());
			result.setDisplayName(status.getDisplayName());
			result.setEntryType(status.getEntryType());
			result.setCurrentVersionId(status.getCurrentVersionId());
			result.setWorkingVersionId(status.getWorkingVersionId());
			result.setVersionStatus(status.getVersionStatus());
			result.setEntryLockInfo(status.getEntryLockInfo());
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Restores the version specified to the working copy.
		@param version the version specification.
		@return the result set, which includes information about each item that
			was affected by the operation.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet restore(String version) {
		NdRepositoryVersionResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			// The content of the requested version is written over the working item.
			item.setContent(versionManager.getItemByVersion(item, version).getContent());
			result = statusAfter(item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		Updates the repository item backing this instantiation.
		@return the version status of the item read after the update.
		@exception NdInstantiationRuntimeException if repository exception
			occurred.
	*/
	public NdRepositoryVersionResultSet update() {
		NdRepositoryVersionResultSet result = null;

		ensureVersionManager();
		try {
			NdRepositoryItem item = retriveRepositoryItem();
			versionManager.update(entriesOf(item));
			result = statusAfter(item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, getInstantiation());
			}
		return result;
		}

	/**
		The utility for retreiving the repository item.
	*/
	public NdRepositoryItem retriveRepositoryItem() {
		NdInstantiation instantiation = getInstantiation();

		// This check comes before any repository access, so a node that was never given a locator
		// throws IllegalStateException naming the NdInnovatorRepository class. If that class
		// cannot be loaded, classOf throws NoClassDefFoundError instead.
		if (getRepositoryLocator() == null)
			throw new IllegalStateException(
				NdStrings.formatWithOne(
					"CannotSaveRootInstanceNodeNotLoadedFromInnovatorRepository",
					(innovatorRepositoryClass != null ? 
						innovatorRepositoryClass :
						(innovatorRepositoryClass = classOf(
							"com.quarilix.template.deploy.NdInnovatorRepository"
							))).getName()));

		NdRepositoryDirectory repository =
			instantiation.getManager().getRepository();
		NdRepositoryItem item;

		try {
			// The kind of lookup depends on which locator field is set. A directory and item
			// locator returns its stored item with no lookup.
			if (getRepositoryLocator().name != null)
				item = (NdRepositoryItem) repository.lookupRepositoryEntry(
					getRepositoryLocator().name);
			else if (getRepositoryLocator().entryName != null)
				item = (NdRepositoryItem) NdRepositorySupport.lookupEntry(repository,
					getRepositoryLocator().entryName);
			else
				item = getRepositoryLocator().item;
			return item;
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, instantiation);
			}
		}

	/**
		Saves the instantiation that this instance node implements to the
		location it was loaded from or last saved to.
		@throws NdInstantiationRuntimeException if some problem occurred.
	*/
	public void save() {
		NdInstantiation instantiation = getInstantiation();

		// Fails when the node got no locator from an initFrom method or a saveAs call.
		if (getSaveLocator() == null)
			throw new IllegalStateException(
				NdStrings.formatWithOne(
					"CannotSaveRootInstanceNodeNotLoadedFromInnovatorRepository",
					(innovatorRepositoryClass != null ? 
						innovatorRepositoryClass :
						(innovatorRepositoryClass = classOf(
							"com.quarilix.template.deploy.NdInnovatorRepository"
							))).getName()));

		NdTemplateManager manager = instantiation.getManager();
		try {
			// Saves using the same form of address the locator holds: a plain name, an entry name,
			// or a directory plus item.
			if (getSaveLocator().name != null)
				manager.saveInstantiation(instantiation,
					getSaveLocator().name);
			else if (getSaveLocator().entryName != null)
				manager.saveInstantiation(instantiation,
					getSaveLocator().entryName);
			else
				manager.saveInstantiation(instantiation,
					getSaveLocator().directory, getSaveLocator().item);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, instantiation);
			}
		}

	/**
		* Saves as a new instantiation, under a repository entry name that is
		* created from <code>newName</code> using the given escape character.
		*
		* @param newName the new name.
		* @param escapeCharacter the escape character used in the name.
		* @throws NdInstantiationRuntimeException if a repository exception
		*         occurred.
	*/
	public void saveAs(String newName, char escapeCharacter) {
		NdInstantiation instantiation = getInstantiation();
		NdTemplateManager manager = instantiation.getManager();
		NdLocation result;

		try {
			result = NdInnovatorRepository.createEntryName(
				manager.getRepository(), newName, escapeCharacter);
			manager.saveInstantiation(instantiation, result);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, instantiation);
			}
		// Reached only if the save succeeded, so a failure keeps the previous save location. The
		// repository locator is unchanged, so versioning calls still address the loaded item.
		setSaveLocator(new Locator(result));
		}

	/**
		* Saves as a new instantiation under the given repository name.
		*
		* @param newName the repository name to save under.
		* @throws NdInstantiationRuntimeException if a repository exception
		*         occurred.
	*/
	public void saveAsUsingSpecificName(String newName) {
		NdInstantiation instantiation = getInstantiation();
		NdTemplateManager manager = instantiation.getManager();

		try {
			// The name is used as given, unlike saveAs, which builds an entry name using an escape
			// character.
			manager.saveInstantiation(instantiation, newName);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, instantiation);
			}
		setSaveLocator(new Locator(newName));
		}

	/**
		* Saves as a new instantiation, under a repository entry name built
		* by appending the given name components in order.
		*
		* @param components the name components.
		* @throws NdInstantiationRuntimeException if a repository exception
		*         occurred.
	*/
	public void saveAsUsingNameComponents(String[] components) {
		NdInstantiation instantiation = getInstantiation();
		NdTemplateManager manager = instantiation.getManager();
		NdLocation result;

		try {
			result = NdLocationFactory.createLocation(components, false);
			// The components make the location in array order, so {"a", "b"} yields a location
			// whose first component is "a" and second is "b".
			manager.saveInstantiation(instantiation, result);
			}
		catch (NdRepositoryException e) {
			throw new NdInstantiationRuntimeException(e, instantiation);
			}
		setSaveLocator(new Locator(result));
		}

	/**
		Sets the content generator for a given section. This is the same
		as the following:
		<samp><code>getInstantiation(
			).setSectionContentGenerator(sectionName, contentGenerator)
			</code></samp>
		@param sectionName the name of the section to which to add a new
			content generator.
		@param contentGenerator the content generator to associate with the
			section.
	*/
	public void setBLAZE_SectionContentGenerator(String sectionName,
		NdContentGenerator contentGenerator) {
		getInstantiation().setSectionContentGenerator(sectionName,
			contentGenerator);
		}

	/**
		Gets the content generator associated with a given section. This is
		the same as the following:
		<samp><code>getInstantiation(
			).getSectionContentGenerator(sectionName)
			</code></samp>
		@param sectionName the name of the section from which to get a
			content generator.
		@return the content generator associated with the section name.
	*/
	public NdContentGenerator getBLAZE_SectionContentGenerator(
		String sectionName) {
		return getInstantiation().getSectionContentGenerator(sectionName);
		}

	/**
		Sets the content generator for the <samp>display</samp> section. This
		is the same as the following:
		<samp><code>getInstantiation(
			).setSectionContentGenerator("display", contentGenerator)
			</code></samp>
		@param contentGenerator the content generator to associate with the
			section.
	*/
	public void setBLAZE_DisplaySectionContentGenerator(
		NdContentGenerator contentGenerator) {
		getInstantiation().setSectionContentGenerator("display",
			contentGenerator);
		}

	/**
		Gets the content generator associated with a <samp>display</samp>
		section. This is the same as the following:
		<samp><code>getInstantiation(
			).getSectionContentGenerator("display")
			</code></samp>
		@return the content generator associated with the section name.
	*/
	public NdContentGenerator getBLAZE_DisplaySectionContentGenerator() {
		return getInstantiation().getSectionContentGenerator("display");
		}

	/**
		Associates this node with the given repository name. This name can
		be used to locate the item from the repository directory.
		@param name the name to locate the instantiation with.
	*/
	void initFromName(String name) {
		setRepositoryLocator(new Locator(name));
		// The save locator is set only when none exists, so a target chosen by an earlier saveAs
		// survives a later init. When it is set here, both locators are the same object.
		if (getSaveLocator() == null)
			setSaveLocator(getRepositoryLocator());
		}

	/**
		Associates this node with the given repository entry name. This name
		can be used to locate the item from the repository directory.
		@param entryName the name to locate the instantiation with.
	*/
	void initFromEntryName(NdLocation entryName) {
		setRepositoryLocator(new Locator(entryName));
		if (getSaveLocator() == null)
			setSaveLocator(getRepositoryLocator());
		}

	/**
		Associates this node with the given repository directory and item.
		@param directory the directory the item was found in.
		@param item the repository item of the instantiation.
	*/
	void initFromItem(NdRepositoryDirectory directory, NdRepositoryItem item) {
		setRepositoryLocator(new Locator(directory, item));
		if (getSaveLocator() == null)
			setSaveLocator(getRepositoryLocator());
		}

	/**
	 * The locator accessors forward along the delegate chain until they reach a node with no
	 * delegate, which holds the state.
	 */
	void setRepositoryLocator(Locator locator) {
		if (delegateNode == null)
			repositoryLocator = locator;
		else
			delegateNode.setRepositoryLocator(locator);
		}

	Locator getRepositoryLocator() {
		Locator result;

		if (delegateNode == null)
			result = repositoryLocator;
		else
			result = delegateNode.getRepositoryLocator();
		return result;
		}

	void setSaveLocator(Locator locator) {
		if (delegateNode == null)
			saveLocator = locator;
		else
			delegateNode.setSaveLocator(locator);
		}

	Locator getSaveLocator() {
		Locator result;

		if (delegateNode == null) 
			result = saveLocator;
		else
			result = delegateNode.getSaveLocator();
		return result;
		}
	
	
	/**
	 * Converts a missing class into an Error, so callers need no checked exception handling.
	 */
	static Class classOf(String name) {
		Class result;

		try {
			result = Class.forName(name);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
			}

		return result;
		}
	}
