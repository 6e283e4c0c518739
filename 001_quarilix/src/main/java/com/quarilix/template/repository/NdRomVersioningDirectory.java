/*
 * Adds versioning operations to a mutable directory: labels, check-out and check-in, update,
 * delete, restore, and status, lock and outdated queries. Almost every operation takes an
 * NdRomEntrySet, so a caller groups entries into a set first and acts on the whole set at once.
 * Every method declares NdRomException for failures.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;

public interface NdRomVersioningDirectory extends NdRomMutableDirectory {

	void addLabel(String labelName, NdRomEntrySet entries)	throws NdRomException;

	void removeLabel(String labelName, NdRomEntrySet entries) throws NdRomException;

	/**
	 * Returns a two-level array of labels for the given entry set.
	 */
	NdRepositoryVersionLabel[][] getLabels(NdRomEntrySet entries) throws NdRomException;

	void checkOut(NdRomEntrySet entries)	throws NdRomException;
    
    void cancelCheckOut(NdRomEntrySet entries) throws NdRomException;

	void checkIn(String comment, NdRomEntrySet entries)	throws NdRomException;

	void update(NdRomEntrySet entries) throws NdRomException;

	/**
	 * Works on one location instead of an entry set, and takes a force flag.
	 */
	void update (NdLocation location, boolean force) throws NdRomException;

	void delete(NdRomEntrySet entries) throws NdRomException;

	void restore(String comment, NdRomEntrySet entries) throws NdRomException;

	/**
	 * Takes a versioning entry set, which carries version ids alongside its entries, so that the
	 * entries can be fetched at those versions.
	 */
	NdRomEntry[] getEntriesByVersion(NdRomVersioningEntrySet entries) throws NdRomException;

	NdRepositoryVersionResultSet[] getStatusInfos(NdRomEntrySet entries) throws NdRomException;

	NdRepositoryEntryLockInfo[] getLockInfos(NdRomEntrySet entries) throws NdRomException;

	NdRomEntry[] getOutdatedEntries(NdRomEntrySet outdatedEntries) throws NdRomException;

	NdRepositoryVersionResultSet[] getOutdatedStatusInfos(NdRomEntrySet outdatedEntries) throws NdRomException;

	/**
	 * Takes a check-in comment, as checkIn and restore do.
	 */
	void releaseCheckedOutEntries(String comment, NdRomEntrySet checkedOutEntries) throws NdRomException;

	NdRomEntry promote (NdRomEntry entry) throws NdRomException;
}
