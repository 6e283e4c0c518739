package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;

/**
 * Place holder for a .NET version of the external system folder loader.
 * Every method throws.
 * @see NdExternalSystemFolderLoaderFactory
 */
public class NdDotNETExternalSystemFolderLoader implements NdExternalSystemFolderLoader {
	
	/**
	 * Message used by every method of this placeholder.
	 */
	private static final String notImplementedMessage = "The .NET external system folder loader is not implemented";
	
	/**
	 * Always throws; not implemented.
	 * @param workspace
	 */
	public NdDotNETExternalSystemFolderLoader(NdWorkspace workspace) {
		
		// Throwing from the constructor means no instance can be created, so the methods below are
		// unreachable while this stays.
		throw new NdRepositoryRuntimeException(notImplementedMessage);
	}
	
	/**
	 * Always throws; not implemented.
	 * @param parentDirectory
	 * The directory for which external system folder entries would be loaded.
	 * @throws NdRepositoryException
	 */
	public NdWorkspaceEntry[] load(NdWorkspaceDirectory parentDirectory) throws NdRepositoryException {					

		// load and createExternalEntry throw the checked exception their signatures declare;
		// getSystemFolderSourcePath declares none and throws the runtime variant.
		throw new NdRepositoryException(notImplementedMessage);
	}
	
	/**
	 * Always throws; not implemented.
	 */
	public NdWorkspaceEntry createExternalEntry(NdWorkspaceDirectory parentDirectory, String entryName) throws NdRepositoryException {
	
		throw new NdRepositoryException(notImplementedMessage);
	}
	
	/**
	 * Always throws; not implemented.
	 */
	public String getSystemFolderSourcePath() {
		throw new NdRepositoryRuntimeException(notImplementedMessage);
	}
}
