/*
 * Gives an entry set whose version ids are not supplied up front but are worked out from a
 * workspace loading context. The constructor builds that context from the directory's workspace, a
 * location, a name and a flag for ignored labels. Later, getVersionIds asks the workspace which
 * version to load for each entry and stores the results, after which the base class serves copies
 * of them.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;

public class NdRomVersioningLoadingContextEntrySet extends NdRomVersioningEntrySet {

	private NdWorkspaceItemLoadingContext loadingContext;
	private NdWorkspace workspace;

	public NdRomVersioningLoadingContextEntrySet(NdRomDirectory directory,NdRomEntry[] entries,NdLocation location,String name) {
		// The shorter constructor passes false for withIgnoredLabels.
		this(directory,entries,location,name,false);
	}

	public NdRomVersioningLoadingContextEntrySet(NdRomDirectory directory,NdRomEntry[] entries,NdLocation location,String name,boolean withIgnoredLabels) {
		// Calls the protected base constructor, which leaves the version ids unset so that
		// getVersionIds below resolves them.
		super(directory,entries);

		// The workspace is kept in a field because getVersionIds uses it again.
		this.workspace = directory.getWorkspace();

		loadingContext = new NdWorkspaceItemLoadingContext(workspace,location,name,withIgnoredLabels);
	}

	public NdWorkspaceItemLoadingContext getLoadingContext() {
		return loadingContext;
	}

	public String[] getVersionIds() {
		// The version ids are resolved lazily, on the first call of this method.

		if (!isVersionIdsSet()) {
			NdRomEntry[] entries = getEntries();
			// Entry i gets the version at index i, so the ids line up with getEntries() one for
			// one.
			String[] versionIds = new String[entries.length];

			for (int i = 0; i < entries.length; i++) {
				try {
					versionIds[i] = workspace.getVersionToLoad (loadingContext, entries[i].getLocation());
				}
				catch (NdRepositoryException e) {
					// A failure for any single entry throws away the whole partial result, and
					// nothing is stored, so the next call tries again.
					throw new NdRomRuntimeException (e);
				}
			}

			// Once the ids are stored, isVersionIdsSet is true, so later calls skip the workspace
			// and return copies of this array.
			setVersionIds (versionIds);
		}

		return super.getVersionIds();
	}
}
