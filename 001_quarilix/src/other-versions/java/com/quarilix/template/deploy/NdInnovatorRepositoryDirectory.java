/*
 * Contract for a repository and its directories: navigation to subdirectories by single name, by
 * separator-joined composite name or by name components, listing of root instance entries, and
 * status queries and update that take a sync or force flag.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryVersionResultSet;

public interface NdInnovatorRepositoryDirectory {
	
	public NdInnovatorRepositoryDirectoryList getSubDirectories();

	public NdInnovatorRepositoryDirectory getSubDirectory( String dirName );

	public NdInnovatorRepositoryDirectory getSubDirectoryByCompositeName( String dirName, char separator );

	public NdInnovatorRepositoryDirectory getSubDirectoryByNameComponents( String[] dirNameComponents );
	
	public NdRootInstanceEntryList getRootInstanceEntries();
	
	public String getName();
	public NdRepositoryVersionResultSet[] getStatusInfos( boolean doSync );
	public NdRepositoryVersionResultSet[] getOutdatedStatusInfos( boolean doSync );
	public void update( boolean force );
}
