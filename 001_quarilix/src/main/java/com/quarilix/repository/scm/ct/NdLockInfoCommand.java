/*
 * Marks checked-out entries in a map of lock info objects keyed by File. The command runs a single
 * ls -long over the requested files, and processFinalResults then walks the parsed lines that ls
 * produced.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.scm.NdDefScmExecutionUnit;
import com.quarilix.repository.scm.NdScmCommand;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NdLockInfoCommand extends NdDefScmExecutionUnit {
    private NdLsCommand lsCommand;
    private NdDescribeCommand describeCommand;

    public NdLockInfoCommand() {
        this.lsCommand = new NdLsCommand();
        NdScmCommand[] commands = new NdScmCommand[] { this.lsCommand };
        super.setScmCommands(commands);
    }

    public void processFinalResults() {
        Map info = this.getInfo();
        // The no-argument NdLsCommand has no file, so getResults returns its list of parsed lines
        // rather than a Boolean.
        List results = (List) this.lsCommand.getResults();
        Iterator iter = results.iterator();
        while (iter.hasNext()) {
            NdLsCommand.FileVersionInfo fileInfo = (NdLsCommand.FileVersionInfo) iter.next();
            if (fileInfo.path == null) {
                continue;
            }
            // A File is built from the parsed path to look up the map, so only paths equal to a
            // key are updated and all others are skipped.
            NdRepositoryEntryLockInfo lockInfo = (NdRepositoryEntryLockInfo) info.get(new File(fileInfo.path));
            if (lockInfo == null) {
                continue;
            }
            if (fileInfo.type.equals(NdLsCommand.CHECKEDOUT)) {
                // Only checked-out entries are changed; every other type leaves the existing lock
                // status untouched.
                lockInfo.setLockStatus(2);
            }
        }
    }
}
