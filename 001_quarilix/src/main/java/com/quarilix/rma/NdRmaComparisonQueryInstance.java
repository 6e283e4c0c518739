/*
 * Describes one comparison query's setup: scope flags, target type, level, query name, the
 * exceptions list, and per-target details looked up by a target id string. It extends the base
 * query instance. The display-name, location and project lookups can throw NdRMAException, while
 * the repository name, connection and version lookups cannot.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryConnection;

public interface NdRmaComparisonQueryInstance extends NdRmaQueryInstance
{
    public boolean doesIncludeSubFolders();
    public boolean isInstancesOnly();
    public String getComparisonTargetType();
    public int getComparisonLevel();
    public boolean doesExcludeSourceReference();    
    public String getQueryName();
    public String getRepositoryName(String targetId);
    public String getProjectDisplayName(String targetId) throws NdRMAException;
    public NdRepositoryConnection getRepositoryConnection(String targetId);
    public String getProjectLocation(String targetId) throws NdRMAException;
    public String getSelectedFolderDisplayName(String targetId) throws NdRMAException;
    public String getSelectedEntityDisplayName(String targetId) throws NdRMAException;
    public String getTargetVersion(String targetId);
    public String[] getAllExceptions();
    public NdRmaProject getComparisonQueryTargetProject(NdRmaSession newSession, String targetId) throws NdRMAException;
}
