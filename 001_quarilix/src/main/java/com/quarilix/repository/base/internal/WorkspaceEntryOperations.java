/*
 * Runs repository operations on a single workspace entry by passing them to the entry's container
 * directory, the workspace version manager, the explicit lock manager or the protected-workspace
 * support. Lock info, version histories and version status are read from per-entry caches on the
 * workspace first. On a cache miss they are fetched from the server when it is connected, or built
 * from local attributes when it is not. A fetched value is stored back only if the workspace
 * caches version status. A connection failure puts the workspace into offline mode before the
 * exception is rethrown. The workspace is looked up lazily and shared by every operation, and most
 * public operations call ensureNotDetached before doing anything else.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdBase64;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

/**
 * Each instance acts on the single entry given to its constructor; the entry is never reassigned
 * here.
 */
public abstract class WorkspaceEntryOperations {
	private NdInternalWorkspaceEntry entry;
	/**
	 * Stays null until getWorkspace first runs; the other methods read it through getWorkspace,
	 * not through the field.
	 */
	private NdInternalWorkspace workspace;
	
	public WorkspaceEntryOperations(NdInternalWorkspaceEntry _entry) {
		this.entry = _entry;
	}
	
	NdInternalWorkspaceEntry getEntry() {
		return this.entry;
	}
	
	/**
	 * Returns the workspace of the entry, looked up once and cached.
	 */
	NdInternalWorkspace getWorkspace()
	{
		// The lookup happens once. If entry.getWorkspace() returns null, the lookup is simply
		// tried again on the next call.
		if (null == this.workspace)
			this.workspace = this.entry.getWorkspace();
			
		return this.workspace;
	}
	
	/**
	 * Cancels the check out of this entry through its container directory.
	 * @throws NdRepositoryException raised if the entry is detached or the
	 * directory rejects the operation.
	 */
	public void cancelCheckOut() throws NdRepositoryException
	{
		// The directory takes batches of entries, so this entry is wrapped in a one-element array.
		// The two boolean flags are passed through as fixed values.
		this.entry.ensureNotDetached();

		((NdWorkspaceDirectory) this.entry.getContainerDirectory()).cancelCheckOut(new NdWorkspaceEntry[] { entry }, false, false);
	}
	
	/**
	 * Checks in this entry through its container directory.
	 * @param _comment - Comment to identify this version in the History of the entry.
	 * @throws NdRepositoryException raised if the entry is detached or the
	 * directory rejects the operation.
	 */
	public void checkIn(String _comment) throws NdRepositoryException
	{
		// Same single-element batch call as cancelCheckOut, with the comment passed through
		// unchanged.
		this.entry.ensureNotDetached();

		((NdWorkspaceDirectory) this.entry.getContainerDirectory()).checkIn(new NdWorkspaceEntry[] { entry }, _comment, false, false);
	}
	
	/**
	 * Checks out this entry through its container directory.
	 * @throws NdRepositoryException raised if the entry is detached or the
	 * directory rejects the operation.
	 */
	public void checkOut() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();

		((NdWorkspaceDirectory) this.entry.getContainerDirectory()).checkOut(new NdWorkspaceEntry[] { entry }, false, false);
	}
	
	/**
	 * Marks this entry for deletion through its container directory.
	 * @throws NdRepositoryException raised if the entry is detached or the
	 * directory rejects the operation.
	 */
	public void delete() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();

		((NdWorkspaceDirectory) this.entry.getContainerDirectory()).delete(new NdWorkspaceEntry[] { entry });
	}
	
	/**
	 * Reverses delete through the same single-entry batch call on the container directory.
	 */
	public void cancelDelete() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();
		
		((NdWorkspaceDirectory) this.entry.getContainerDirectory()).cancelDelete(new NdWorkspaceEntry[] { entry });
	}
	
	/**
	 * Versioning must be enabled in the workspace.
	 */
	public void deleteLabel(String _name) throws NdRepositoryException
	{
		// Checks run in this order: detached, then marked for deletion, then versioning enabled,
		// and the first failure throws. Unlike setLabel, this method does not call
		// executingVersioningCommand and does not switch the workspace offline on a connection
		// error.
		this.entry.ensureNotDetached();
		if (this.entry.isMarkedForDeletion())
			throw new NdRepositoryException(
				NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem", "deleteLabel", entry.getLocation())); //$NON-NLS-1$ //$NON-NLS-2$
		
		NdWorkspace ws = this.getWorkspace();
		if (!ws.isVersioned())
			throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled", this.entry.getLocation())); //$NON-NLS-1$

		ws.getWorkspaceVersionManager().deleteLabel(new NdRepositoryEntry[] { entry }, _name);
	}
	
	/**
	 * Returns the cached lock info when there is one. Otherwise it fetches through fetchLockInfo,
	 * which picks the server, local attributes or a default depending on versioning and connection
	 * state.
	 */
	public NdRepositoryEntryLockInfo getLockInfo() throws NdRepositoryException {

		this.entry.ensureNotDetached();
		NdRepositoryEntryLockInfo info = null;

		NdInternalWorkspace workspace = getWorkspace();
		info = workspace.getCachedLockInfo(this.entry);
		if (info == null) {
			try {
				// The workspace is notified before any fetch that may reach the version server.
				workspace.executingVersioningCommand();

				info = fetchLockInfo();

				// When the workspace does not cache version status, nothing is stored, so every
				// call fetches again.
				if (workspace.isVersionStatusCached())
					workspace.setCachedLockInfo(this.entry, info);
			}
			catch (NdRepositoryException ex) {
				// Any repository error is rethrown, but only a connection error also switches the
				// workspace to offline mode.
				if (ex instanceof NdRepositoryVersionScmConnectionException)
					workspace.versioningSystemOffline(true, ex);
				throw ex;
			}
		}
		return info;
	}
	
	/**
	 * Follows the same cache-then-fetch flow as getLockInfo, but only connection errors are caught
	 * here. All other errors pass straight through.
	 */
	public NdRepositoryVersionHistory[] getVersionHistory() throws NdRepositoryException {

		this.entry.ensureNotDetached();

		NdRepositoryVersionHistory[] histories = null;
		NdInternalWorkspace workspace = getWorkspace();
		histories = workspace.getCachedVersionHistory(this.entry);

		if (histories == null) {
			try {
				workspace.executingVersioningCommand();

				histories = fetchVersionHistories(workspace);

				if (workspace.isVersionStatusCached())
					workspace.setCachedVersionHistory(this.entry, histories);
			}
			catch (NdRepositoryVersionScmConnectionException e) {
				workspace.versioningSystemOffline(true, e);
				throw e;
			}
		}
		return histories;
	}
	
	/**
	 * Labels are never cached. The version manager returns one label array per entry, and [0]
	 * picks this entry's array. A workspace without versioning gets an empty array with no server
	 * call.
	 */
	public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();

		NdInternalWorkspace workspace = this.getWorkspace();
		if (workspace.isVersioned()) {
			try {
				workspace.executingVersioningCommand();
	
				return workspace.getWorkspaceVersionManager().getLabels(new NdRepositoryEntry[] { entry })[0];
			}
			catch (NdRepositoryVersionScmConnectionException e) {
				workspace.versioningSystemOffline(true, e);
				throw e;
			}
		}
		return new NdRepositoryVersionLabel[0];
	}
	
	/**
	 * Same cache-then-fetch flow as getLockInfo, using fetchVersionStatus. When offline, that
	 * falls back to getLocalVersionStatus.
	 */
	public NdRepositoryVersionResultSet getVersionStatus() throws NdRepositoryException {

		this.entry.ensureNotDetached();
		NdRepositoryVersionResultSet result = null;
		NdInternalWorkspace workspace = this.getWorkspace();
		result =  workspace.getCachedVersionStatus(this.entry);

		if (result == null) {
			try {
				workspace.executingVersioningCommand();

				result = fetchVersionStatus(workspace);

				if (workspace.isVersionStatusCached() == true)
					workspace.setCachedVersionStatus(this.entry, result);
			}
			catch (NdRepositoryVersionScmConnectionException ex) {
				workspace.versioningSystemOffline(true, ex);
				throw ex;
			}
		}
		return result;
	}
	
	/**
	  * Updates the MarkedForAddition flag of the entry from the locally
	  * created attribute stored in its container directory.
	**/
	public void refreshMarkedForAddition() throws NdRepositoryException
	{
		// Does not call ensureNotDetached. The workspace entry itself is never searched, so its
		// flag is always set to false.
		NdWorkspaceDirectory dir = (NdWorkspaceDirectory) this.entry.getContainerDirectory();
		boolean markedForAddition = false;
		if (!(this.entry instanceof NdWorkspace)) {
			NdRepositoryEntryAttribute attrs[] = dir.getRepositoryEntryAttributes(entry);

			for (int i = 0 ; i < attrs.length ; i ++)
				if ("com.quarilix.repository.local.locallycreated".equals(attrs[i].getAttbId())) {
					// The first matching attribute wins. Boolean.valueOf returns true only for
					// "true" in any letter case, so "TRUE" gives true while "yes" or null gives
					// false.
					markedForAddition = Boolean.valueOf(attrs[i].getAttbValue()).booleanValue();
					break;
				}
		}

		this.entry.setMarkedForAddition(markedForAddition);
	}
	
	/**
	 * An entry that does not exist is reported as unprotected without asking its directory.
	 * Otherwise the first protected attribute decides, parsed the same way as in
	 * refreshMarkedForAddition.
	 */
	public boolean isProtected() throws NdRepositoryException {
		if (this.entry.exists() == false)
			return false;

		NdRepositoryEntryAttribute attrs[] = ((NdWorkspaceDirectory) this.entry.getContainerDirectory()).getRepositoryEntryAttributes(this.entry);

		for (int i = 0 ; i < attrs.length ; i ++)
			if ("com.quarilix.repository.security.protected".equals(attrs[i].getAttbId()))
				return Boolean.valueOf(attrs[i].getAttbValue()).booleanValue();

		return false;
	}
	
	/**
	 * Locking needs an explicit lock manager on the workspace; if there is none, an exception is
	 * thrown instead.
	 */
	public void lock() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();

		// Locking a deleted entry silently does nothing, whereas setLabel and update throw.
		if (this.entry.isMarkedForDeletion())
			return;
		NdInternalWorkspace workspace = this.getWorkspace();
		NdRepositoryExplicitLockManager elm = workspace.getExplicitLockManager();

		if (elm != null)
			elm.lockEntry(this.entry);
		else
			throw new NdRepositoryException(NdStrings.formatWithOne("NoLockNullExplicitLockManager", this.entry.getName())); //$NON-NLS-1$
	}
	
	/**
	 * Same order of checks as deleteLabel. Here a connection error from the version manager also
	 * switches the workspace offline before it is rethrown.
	 */
	public void setLabel( String _name ) throws NdRepositoryException
	{
		this.entry.ensureNotDetached();
		if (this.entry.isMarkedForDeletion())
			throw new NdRepositoryException(
				NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem", "setLabel", this.entry.getLocation() )); //$NON-NLS-1$ //$NON-NLS-2$
		
		NdInternalWorkspace workspace = this.getWorkspace();
		if (!workspace.isVersioned())
			throw new NdRepositoryException( NdStrings.formatWithOne("VersioningIsNotEnabled", this.entry.getLocation() )); //$NON-NLS-1$

		try {
			workspace.executingVersioningCommand();
			
			workspace.getWorkspaceVersionManager().setLabel(new NdRepositoryEntry[] { this.entry }, _name );
		}
		catch (NdRepositoryVersionScmConnectionException e) {
			workspace.versioningSystemOffline(true, e);
			throw e;
		}
	}
	
	/**
	 * When the entry is already in the requested state nothing happens. This includes
	 * setProtected(false) on a missing entry, because isProtected reports false for it. A
	 * workspace security config is required only when a change is actually needed.
	 */
	public void setProtected( boolean bProtected ) throws NdRepositoryException
	{
		this.entry.ensureNotDetached();

		if (bProtected == this.isProtected())
			return;

		NdInternalWorkspace workspace = this.getWorkspace();

		if (workspace.getSecurityConfig() == null)
			throw new NdRepositoryException(NdStrings.formatWithOne("NoSecurityConfig", this.entry.getLocation()));

		NdLocation protectedLocation = this.entry.getLocation();

		// Add protectedDirectory name before applying protected attribute
		workspace.addChangeProtectionLocation(protectedLocation);
		// The finally block removes the registered location whether the attribute write succeeds
		// or throws, so the workspace never keeps a stale protection location.
		try {
			applyProtectedAttribute(bProtected);
		}
		finally {
			// And remove it when done, regardless
			workspace.removeChangeProtectionLocation(protectedLocation);
		}
	}
	
	/**
	 * Same as lock: a deleted entry returns quietly, and a missing lock manager throws.
	 */
	public void unlock() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();

		if (this.entry.isMarkedForDeletion())
			return;

		NdInternalWorkspace workspace = this.getWorkspace();
		NdRepositoryExplicitLockManager elm = workspace.getExplicitLockManager();

		if (elm != null)
			elm.unlockEntry(this.entry);
		else
			throw new NdRepositoryException(NdStrings.formatWithOne("NoUnlockNullExplicitLockManager", this.entry.getName())); //$NON-NLS-1$
	}
	
	/**
	 * Deletion and versioning checks throw before the try block. In those cases the finally
	 * cleanup below does not run and the update flag is never set.
	 */
	public void update() throws NdRepositoryException
	{
		this.entry.ensureNotDetached();
		if (this.entry.isMarkedForDeletion())
			throw new NdRepositoryException(
				NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem", "update", this.entry.getLocation())); //$NON-NLS-1$ //$NON-NLS-2$

		NdInternalWorkspace workspace = this.getWorkspace();
		if (!workspace.isVersioned())
			throw new NdRepositoryException(
				NdStrings.formatWithOne("VersioningIsNotEnabled", this.entry.getLocation())); //$NON-NLS-1$
		
			
		NdWorkspaceVersionManager workspaceVersionManager = workspace.getWorkspaceVersionManager();

		try {
			workspace.executingVersioningCommand();
			// The update flag is raised before the version manager runs; the finally block lowers
			// it again.
			workspace.inUpdateOperation(true);
			workspaceVersionManager.update(new NdRepositoryEntry[] { this.entry });
		}
		catch (NdRepositoryVersionScmConnectionException e) {
			workspace.versioningSystemOffline(true, e);
			throw e;
		}
		finally {
			// Runs after success or failure. It resets the "Globally Deleted Items" listing in the
			// parent and, for a directory, in the entry itself. It then clears the entry's cached
			// version info so that the next status, lock or history query fetches fresh data.
			NdInternalWorkspaceDirectory parent = (NdInternalWorkspaceDirectory) this.entry.getContainerDirectory();

			if (parent != null) {
				((NdWorkspaceDirectory) parent.lookupRepositoryEntry("Globally Deleted Items")).resetEntries();
			}
			if (this.entry instanceof NdWorkspaceDirectory) {
				((NdWorkspaceDirectory) ((NdWorkspaceDirectory) this.entry).lookupRepositoryEntry("Globally Deleted Items")).resetEntries();
			}
			workspace.resetCachedVersionInfo(this.entry);
			workspace.inUpdateOperation(false);
		}
	}
	
	/**
	 * Returns version informations collected only from locally accessible sources.
	 * @throws NdRepositoryException if some ACCESS fails
	 */
	public NdRepositoryVersionResultSet getLocalVersionStatus()	throws NdRepositoryException {

		// Uses only local attributes and never contacts the server. The result is always marked
		// successful.
		NdRepositoryVersionResultSet result = new NdRepositoryVersionResultSet();
		
		result.setLocation(this.entry.getLocation());
		
		// return with success attribute set to true:
		result.setSuccessful(true);
		
		// Local information is grabbed - decide the version status
		
		while (true /*block*/) {
			// Entry is locally created ?
				
			String localcreated = NdRepositorySupport.getAttributeValue(this.entry, "com.quarilix.repository.local.locallycreated");
			// The while(true) loop is a block that can be left with break, so the checks run in
			// priority order: locally created, then checked out, then unchanged. For example, a
			// locally created entry whose creator matches the connection user gets status 1; one
			// created by another user gets 2.
			if (localcreated != null) {
				// Yes, it is locally created
				if (NdBaseObject.areEqual(getUserName(getWorkspace()), NdRepositorySupport.getCreationUserId(this.entry)))
					result.setVersionStatus(1);
				else
					result.setVersionStatus(2);
				break /*block*/;
			}

			// Checked out ?

			String localCheckedOut = NdRepositorySupport.getAttributeValue(this.entry, "com.quarilix.repository.local.checkedOut");
			// Example: a checkedOut attribute naming the connection user gives 3, and one naming
			// another user gives 4. Only this branch records whether the entry is locally deleted.
			if (localCheckedOut != null) {
				// Yes, it is checked out
				if (NdBaseObject.areEqual(getUserName(getWorkspace()), localCheckedOut))
					result.setVersionStatus(3);
				else
					result.setVersionStatus(4);

				result.setLocallyDeleted(this.entry.isMarkedForDeletion());
				break /*block*/;
			}

			// Standard entry - nothing changed locally
			result.setVersionStatus(5);
			break /*block*/;
		}

		// Version attributes are filled in after the status is chosen, whichever branch was taken.
		WorkspaceEntryHelper.fillVersionAttributes(this.entry, result);

		return result;
	}

	/**
	 * Encrypts the raw bytes with the workspace's protected support and Base64-encodes them into
	 * lines. The lines are joined with a '\n' after each one, including the last, and the
	 * resulting text becomes the data of a new EncodedItemContent built from _orig.
	 */
	public NdRepositoryItemContent encryptContent(NdRepositoryItemContent _orig) throws NdRepositoryException {
		EncodedItemContent encodedContent = new EncodedItemContent(_orig);
		String encoded[] = NdBase64.encode(encrypt(encodedContent.getRawData()));

		// The 80 characters per line only sets the starting capacity; the buffer grows if the
		// lines are longer.
		StringBuffer buf = new StringBuffer(80 * encoded.length);
		for (int i = 0; i < encoded.length; i++) {
			buf.append(encoded[i]);
			buf.append('\n');
		}

		encodedContent.setData(buf.toString());
		return encodedContent;
	}

	/**
	 * Reverses encryptContent: Base64-decodes the text data into bytes, decrypts them and stores
	 * the result as raw data on a new EncodedItemContent built from _orig.
	 */
	public NdRepositoryItemContent decryptContent(NdRepositoryItemContent _orig) throws NdRepositoryException {
		EncodedItemContent decryptedContent = new EncodedItemContent(_orig);
			
		byte decoded[]=NdBase64.decode(decryptedContent.getData());
			
		decryptedContent.setRawData(getWorkspace().getProtectedWorkspaceSupport().decrypt(decoded));

		return decryptedContent;
	}

	private byte[] encrypt(byte[] _orig) throws NdRepositoryException {
		return this.getWorkspace().getProtectedWorkspaceSupport().encrypt(_orig);
	}
	
	/**
	 * true writes the value "true", and false writes a null value for the protected attribute. The
	 * cached status is updated only after the write succeeds. If the write fails, the cache is
	 * reset so that no stale value remains.
	 */
	void applyProtectedAttribute(boolean _bSet) throws NdRepositoryException
	{
		final String val = _bSet ? "true" : null;
		final NdRepositoryEntryAttribute attrs[] =
			new NdRepositoryEntryAttribute[] {
				new NdRepositoryEntryAttribute("com.quarilix.repository.security.protected", val ) };

		NdRepositoryDirectory parent = this.entry.getContainerDirectory();
		try {
			parent.setRepositoryEntryAttributes(this.entry, attrs);
			this.entry.setCachedProtectedStatus(_bSet);
		}
		catch (NdRepositoryException ex) {
			this.entry.resetCachedProtectedStatus();
			throw ex;
		}
	}

	/**
	 * There are three cases. Without versioning the result is status 1 with no owner. With a
	 * connected server, the server's info for this entry is used and then adjusted by
	 * clearLockIfNotCheckedOut. Otherwise the info comes from getLocalLockInfo.
	 */
	private NdRepositoryEntryLockInfo fetchLockInfo() throws NdRepositoryException {

		NdRepositoryEntryLockInfo info = null;
		NdInternalWorkspace workspace = getWorkspace();

		if (workspace.isVersioned()) {
			NdWorkspaceVersionManager workspaceVersionManager = workspace.getWorkspaceVersionManager();
			if (workspaceVersionManager.isServerConnected()) {
				NdRepositoryEntry[] tmp = new NdRepositoryEntry[] { this.entry };
				info = workspaceVersionManager.getEntryLockInfos(tmp)[0];

				WorkspaceEntryHelper.clearLockIfNotCheckedOut(this.entry, info);
			}
			else {
				info = getLocalLockInfo();
			}
		}
		else {
			info = new NdDefaultRepositoryEntryLockInfo(1, null, this.entry.getLocation());
		}
		
		return info;
	}

	/**
	 * Relies only on the local checkedOut attribute. Example: if the owner equals the connection
	 * user the status is 2, another owner gives 4, and no attribute gives 1 with a null owner.
	 */
	public NdRepositoryEntryLockInfo getLocalLockInfo() throws NdRepositoryException {

		int status;

		String lockOwner = NdRepositorySupport.getAttributeValue(this.entry, "com.quarilix.repository.local.checkedOut");
		if (lockOwner != null) {
			status = NdBaseObject.areEqual(lockOwner, getUserName(getWorkspace())) ?
				2 :
				4;
		}
		else {
			status = 1;
		}
		
		return new NdDefaultRepositoryEntryLockInfo(status, lockOwner, this.entry.getLocation());
	}

	/**
	 * The user name is the one set on the versioning repository connection of the workspace's
	 * repository config. The local status checks compare against this name.
	 */
	static String getUserName(NdInternalWorkspace _workspace)
	{
		return _workspace.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().getUser();
	}

	/**
	 * Histories come only from a connected server. Both a workspace without versioning and a
	 * disconnected one get an empty array, because there is no local fallback.
	 */
	private NdRepositoryVersionHistory[] fetchVersionHistories(NdWorkspace workspace) throws NdRepositoryException {

		if (workspace.isVersioned()) {
			NdWorkspaceVersionManager workspaceVersionManager = workspace.getWorkspaceVersionManager();
			if (workspaceVersionManager.isServerConnected()) {
				return workspaceVersionManager.getHistories(new NdRepositoryEntry[] { this.entry })[0];
			}
			return new NdRepositoryVersionHistory[0];
		}
		return new NdRepositoryVersionHistory[0];
	}

	/**
	 * Without versioning, this builds a successful result with status 1 and no server call. When
	 * versioning is on but the server is disconnected, it uses getLocalVersionStatus.
	 */
	private NdRepositoryVersionResultSet fetchVersionStatus(NdWorkspace workspace)
		throws NdRepositoryException
	{
		NdRepositoryVersionResultSet result = null;

		if (workspace.isVersioned()) {
			NdWorkspaceVersionManager workspaceVersionManager = workspace.getWorkspaceVersionManager();
			if (workspaceVersionManager.isServerConnected()) {

				NdWorkspaceEntry[] tmp = new NdWorkspaceEntry[] { this.entry };
				
					result = workspaceVersionManager.getStatusInfos(tmp)[0];
					WorkspaceEntryHelper.fillStatusInfo(this.entry, result);
			}
			else {
				result = getLocalVersionStatus();
			}
		}
		else {
			result = new NdRepositoryVersionResultSet();
			result.setLocation(this.entry.getLocation());
			result.setVersionStatus(1);
			result.setSuccessful(true);
		}

		return result;
	}
	
	/**
	 * Removes the two saved-status attributes and keeps the others in their original order. For
	 * example, [a, savedversionstatus, b] becomes [a, b], and an empty input gives an empty array.
	 */
	public NdRepositoryEntryAttribute[] withoutSavedStatus( NdRepositoryEntryAttribute[] _attrs )
	{
		Vector neu = new Vector(_attrs.length);
		
		for (int i = 0; i < _attrs.length; ++i) {
			String attbid = _attrs[i].getAttbId();
			
			if (attbid.equals("com.quarilix.repository.local.savedversionstatus") ||
				attbid.equals("com.quarilix.repository.local.savedworkingversionid"))
			{
				// Skip this
			} else {
				neu.addElement(_attrs[i]);
			}
		}
		
		NdRepositoryEntryAttribute[] result = new NdRepositoryEntryAttribute[neu.size()];
		neu.copyInto(result);
		
		return result;
	}

	/**
	 * Prepends saved-status attributes; existing ones are not removed first. Example: 3 attributes
	 * without directoryUnmodified give a length-5 array with the saved status at index 0, the
	 * working version id at 1 and the originals at 2 to 4. With directoryUnmodified present, the
	 * result has length 4 and holds only the working version id at index 0.
	 */
	public NdRepositoryEntryAttribute[] addSavedStatus(
		NdRepositoryEntryAttribute[] _origAttbs, NdRepositoryVersionResultSet _curStatus )
	{
    	// First, determine whether we're dealing with a directory
    	//    and whether directory changes are suppressed
		
		boolean dirSuppressed = false;
		for (int i = 0; i < _origAttbs.length; ++i)
			if ("com.quarilix.repository.local.directoryUnmodified".equals(_origAttbs[i].getAttbId())) {
				dirSuppressed = true;
				break;
			}
		
    	// Now, reserve the slots in the array and prefill them
		
		NdRepositoryEntryAttribute[] finalAttbs;

		if (dirSuppressed) {
			finalAttbs = new NdRepositoryEntryAttribute[_origAttbs.length+1];
			System.arraycopy(_origAttbs, 0, finalAttbs, 1, _origAttbs.length);
			finalAttbs[0] = new NdRepositoryEntryAttribute(
				"com.quarilix.repository.local.savedworkingversionid", _curStatus.getWorkingVersionId());
		} else {
			finalAttbs = new NdRepositoryEntryAttribute[_origAttbs.length+2];
			System.arraycopy(_origAttbs, 0, finalAttbs, 2, _origAttbs.length);
			finalAttbs[0] = new NdRepositoryEntryAttribute(
				"com.quarilix.repository.local.savedversionstatus", String.valueOf(_curStatus.getVersionStatus()));
			finalAttbs[1] = new NdRepositoryEntryAttribute(
				"com.quarilix.repository.local.savedworkingversionid", _curStatus.getWorkingVersionId());
		}

		return finalAttbs;
	}

    /**
     * Copy of a NdRepositoryItemContent whose data setters are accessible here.
     */

    private static class EncodedItemContent extends NdRepositoryItemContent {

        EncodedItemContent(NdRepositoryItemContent _origContent) {
            super(_origContent);
        }

        /**
         * These overrides are declared in this nested class, so the enclosing class can call them
         * even though NdRepositoryItemContent is in another package.
         */
        protected void setData(String _data) {
            super.setData(_data);
        }

        protected void setRawData(byte[] _rawData) {
            super.setRawData(_rawData);
        }

    }

}
