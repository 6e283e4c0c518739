/*
 * Tracks deleted repository entries as an array keyed by location, and replaces the whole array on
 * each change rather than editing it in place. Entries are added without duplicates by location
 * and removed by location, and the array can also be set or read as a whole.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.naming.NdLocation;

import java.util.Date;
import java.util.Vector;

public class NdRepositoryVersionMetadata  {	
	
	private DeletedEntry[] deletedEntries = new DeletedEntry[0];
	
	/**
	 * Keeps the first entry recorded for a location: adding A, then B, then another entry at A's
	 * location leaves [A, B]. Otherwise the array grows by one, with the old slots copied over and
	 * the new entry appended at the end.
	 */
	public void addDeletedEntry(DeletedEntry deletedEntry) {
		for (int i=0; i<deletedEntries.length; i++) {
    		if (deletedEntry.getLocation().equals(
    				deletedEntries[i].getLocation()))
    			return;    			
    	}
    	DeletedEntry[] newUpdateEntries = new DeletedEntry[deletedEntries.length+1];
    	System.arraycopy(deletedEntries, 0, newUpdateEntries, 0, deletedEntries.length);
    	newUpdateEntries[deletedEntries.length] = deletedEntry;
    	deletedEntries = newUpdateEntries;
	}
	
	/**
	 * Keeps every entry whose location differs, so all matches are dropped, and a location with no
	 * match yields an equal-length copy.
	 */
	public void removeDeletedEntry(NdLocation entryLocation) {
		Vector vector = new Vector();
    	for (int i=0; i<deletedEntries.length; i++) {
    		if (!entryLocation.equals(deletedEntries[i].getLocation()))
    			vector.addElement(deletedEntries[i]);    			
    	}
    	deletedEntries = new DeletedEntry[vector.size()];
		vector.copyInto(deletedEntries);
	}
	
	/**
	 * Takes the given array as is, without the duplicate check that addDeletedEntry applies.
	 */
	public void setDeletedEntries(DeletedEntry[] deletedEntries) {
		this.deletedEntries = deletedEntries;
	}
	
	public DeletedEntry[] getDeletedEntries() {
		return deletedEntries;
	}
	
	protected static class DeletedEntry {
		private NdLocation location;
		private String versionId;
		private Date lastModified;
		private String comment;
		
		public DeletedEntry(NdLocation location, String versionId, Date lastModified, String comment) {
			this.location = location;
			this.versionId = versionId;
			this.lastModified = lastModified;
			this.comment = comment;
		}
		
		public NdLocation getLocation() {
			return location;
		}
		
		public String getVersionId() {
			return versionId;
		}

		public Date getLastModified() {
			return lastModified;
		}

		public String getComment() {
			return comment;
		}			
	}
}
