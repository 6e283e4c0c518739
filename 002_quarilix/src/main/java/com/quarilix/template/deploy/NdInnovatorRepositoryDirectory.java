/*
 * Contract shared by the repository root and its directories: list child directories, look one up
 * by a single name, by a terminator-separated composite name or by name components, list root
 * instance entries, give the name, and report or update version status.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;

public interface NdInnovatorRepositoryDirectory
   {
   // DIRECTORY LISTING
   public NdInnovatorRepositoryDirectoryList getSubDirectories();

   // DIRECTORY LOOKUP
   public NdInnovatorRepositoryDirectory getSubDirectory(String directoryName);
   public NdInnovatorRepositoryDirectory getSubDirectoryByCompositeName(String directoryName, char componentTerminator);
   public NdInnovatorRepositoryDirectory getSubDirectoryByNameComponents(String[] directoryNameComponents);

   // INSTANCE ENTRY LISTING
   public NdRootInstanceEntryList getRootInstanceEntries();

   // NAME
   public String getName();

   /**
    * NdInnovatorRepository answers these three calls by forwarding them, with the same flag, to
    * its root directory.
    */
   public NdRepositoryVersionStatusResultSet[] getStatusInfos(boolean detailedResultSets);
   public NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(boolean detailedResultSets);
   public NdRepositoryVersionResultSet[] update(boolean detailedResultSets);
   }
