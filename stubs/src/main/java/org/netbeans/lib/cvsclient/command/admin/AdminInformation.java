// Stand-in for the admin command support of later NetBeans CVS clients, which the served cvsclient
// (20060125) lacks: what the server reported for one file of a "cvs admin" lock or unlock.
package org.netbeans.lib.cvsclient.command.admin;

import java.io.File;

import org.netbeans.lib.cvsclient.command.FileInfoContainer;

public class AdminInformation extends FileInfoContainer {

    private File file;

    private boolean lockHeldByDifferentUser;

    public File getFile() {
        return file;
    }

    void setFile(File file) {
        this.file = file;
    }

    /**
     * True when the server refused the lock because another user holds it.
     */
    public boolean isLockHeldByDifferentUser() {
        return lockHeldByDifferentUser;
    }

    void setLockHeldByDifferentUser(boolean held) {
        lockHeldByDifferentUser = held;
    }

    public String toString() {
        return file + (lockHeldByDifferentUser ? " (locked by another user)" : "");
    }
}
