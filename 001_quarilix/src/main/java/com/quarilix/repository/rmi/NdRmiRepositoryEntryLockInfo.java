/*
 * Default lock info plus a separate server locking mode kept alongside it; the parent receives the
 * locking mode, owner and time, with null as its fourth argument.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;

import java.util.Date;

public
class NdRmiRepositoryEntryLockInfo
    extends NdDefaultRepositoryEntryLockInfo
{
    private int serverLockingMode;

    public
    NdRmiRepositoryEntryLockInfo(int sLockingMode,
                                 int lockingMode,
                                 String lockedBy, Date lockedDateTime)
    {
        super(lockingMode, lockedBy, lockedDateTime, null);
        serverLockingMode = sLockingMode;
    }

    public
    int getServerLockingMode()
    {
        return serverLockingMode;
    }
}
