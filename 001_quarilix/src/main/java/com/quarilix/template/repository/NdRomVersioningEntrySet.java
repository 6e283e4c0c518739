/*
 * Extends an explicit entry set with one version id string per entry. The public constructor
 * copies the ids at once. The protected constructor leaves them null so that a subclass can supply
 * them later through setVersionIds, and isVersionIdsSet tells whether that has happened yet.
 */
package com.quarilix.template.repository;

public class NdRomVersioningEntrySet extends NdRomExplicitEntrySet {

	private String[] versionIds;

	public NdRomVersioningEntrySet(NdRomDirectory directory,boolean isDynamicSetResult,NdRomEntry[] entries,String[] versionIds) {
		super(directory, isDynamicSetResult, entries);

		// Copies the caller's array, so later changes to it do not reach this set.
		this.versionIds = new String[versionIds.length];
		System.arraycopy(versionIds,0,this.versionIds,0,versionIds.length);
	}

	protected NdRomVersioningEntrySet(NdRomDirectory directory,NdRomEntry[] entries) {
		super(directory, false, entries);
		versionIds = null;	// versionIds may be set later via a call to setVersionIds(String[])
	}

	protected boolean isVersionIdsSet() {
		return versionIds != null;
	}

	protected void setVersionIds(String[] versionIds) {
		// Stores the array reference as given, without a copy.
		this.versionIds = versionIds;
	}

	public String[] getVersionIds() {
		// Hands back a copy each time, so callers cannot change the stored ids. The ids must
		// already be set, or versionIds.length fails on null.
		String[] result = new String[versionIds.length];
		System.arraycopy(versionIds,0,result,0,versionIds.length);

		return result;
	}
}
