/*
 * Mutable version result that holds an array of history records, stored and returned by reference,
 * and null until the setter is called.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionHistoryResultSet extends NdRepositoryVersionResultSet  {
    
    public NdRepositoryVersionHistory[] getVersionHistory() {
        return versionHistory;
    }
    
    public void setVersionHistory(NdRepositoryVersionHistory[] versionHistory) {
        this.versionHistory = versionHistory;
    }
    
    private NdRepositoryVersionHistory[] versionHistory;
}
