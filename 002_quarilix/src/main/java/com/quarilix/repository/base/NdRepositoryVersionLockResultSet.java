/*
 * Mutable version result that carries a single lock info object, which stays null until the setter
 * is called.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionLockResultSet extends NdRepositoryVersionResultSet  {
    
    public NdRepositoryEntryLockInfo getLockInfo() {
        return lockInfo;
    }
    
    public void setLockInfo(NdRepositoryEntryLockInfo lockInfo) {
        this.lockInfo = lockInfo;
    }
    
    private NdRepositoryEntryLockInfo lockInfo;
}
