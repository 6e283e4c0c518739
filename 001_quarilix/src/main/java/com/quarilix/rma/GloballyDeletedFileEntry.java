/*
 * Versioning operations for a file that has been globally deleted. Update, check-out, cancel
 * check-out, check-in, getVersion and promote are all refused by throwing an NdAssertionException
 * whose message comes from NdStrings.formatOne with the method name. Reloading looks the entry up
 * again by its globally deleted location. Restoring uses the inherited logic and then resets the
 * list of globally deleted files kept by the restored entry's parent directory.
 */
package com.quarilix.rma;

import com.quarilix.util.NdAssertionException;

/*
 * Entry class for globally deleted RMA files
 */
public class GloballyDeletedFileEntry extends RmaEntryVersioning implements NdRmaEntryVersioningOperations {

	//
	// Constructor
	//
	public GloballyDeletedFileEntry(
		RmaGloballyDeletedFile globallyDeletedFile)
	{
		super(globallyDeletedFile);
	}
	
	//
	// Overridden methods
	//
	public NdRmaEntry update() throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForGloballyDeletedFile", 
				"update()"));
	}
	public void checkOut() throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForGloballyDeletedFile", 
				"checkOut()"));
	}
	public void cancelCheckOut() throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForGloballyDeletedFile", 
				"cancelCheckOut()"));
	}	
	public NdRmaEntry checkIn(String comment) throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForGloballyDeletedFile", 
				"checkIn()"));
	}	
	public NdRmaEntry getVersion(String version) throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForGloballyDeletedFile", 
				"getVersion()"));
	}	
	/**
	 * Without a parent directory the current entry is returned unchanged; otherwise the parent's
	 * entries are reset first, so the following lookup works on a fresh listing.
	 */
	protected NdRmaEntry reloadEntry() throws NdRMAException {
		NdRmaEntry file = this.getFile();
		NdRmaDirectory parent = file.getParentDirectory();
		
		if (parent != null) {
			parent.resetEntries();
			// Separate-storage files are returned as they are, while any other file is replaced by
			// whatever the project finds at its recorded globally deleted location.
			if (!(file instanceof RmaSeparateStorageFile))
				file = file.getProject().lookupEntryByLocation(
						((RmaGloballyDeletedFile)file).getGloballyDeletedLocation());
		}
		
		return file;
	}
	public NdRmaEntry promote() throws NdRMAException {
		throw new NdAssertionException(
			NdStrings.formatOne(
				"MethodNotAllowedForGloballyDeletedFile", 
				"promote()"));
	}
	public NdRmaEntry restore() throws NdRMAException {
		// The restored entry's parent must be a RepositoryDirectory, or the cast below fails.
		NdRmaEntry restored = super.restore();

		((RepositoryDirectory)restored.getParentDirectory()).
		 resetGloballyDeletedFiles();
				
		return restored;
	}
}
