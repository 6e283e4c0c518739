/*
 * Sets a version status on each entry of a map from File to result set, using one ls -long run
 * over the requested files. processFinalResults reads the parsed lines back as a list.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.scm.NdDefScmExecutionUnit;
import com.quarilix.repository.scm.NdScmCommand;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NdStatusCommand extends NdDefScmExecutionUnit {
    private NdLsCommand lsCommand;
    private NdDescribeCommand describeCommand;

    public NdStatusCommand() {
        this.lsCommand = new NdLsCommand();
        NdScmCommand[] commands = new NdScmCommand[] { this.lsCommand };
        super.setScmCommands(commands);
    }

    public void processFinalResults() {
        Map info = this.getInfo();
        // The no-argument NdLsCommand has no file, so getResults yields the list and this cast
        // holds.
        List results = (List) this.lsCommand.getResults();
        Iterator iter = results.iterator();
        while (iter.hasNext()) {
            NdLsCommand.FileVersionInfo fileInfo = (NdLsCommand.FileVersionInfo) iter.next();
            if (fileInfo.path == null) {
                continue;
            }
            // The map is looked up with a File built from the parsed path, so an entry is updated
            // only when that File equals one of the map's keys.
            NdRepositoryVersionResultSet result = (NdRepositoryVersionResultSet) info.get(new File(fileInfo.path));
            if (result == null) {
                continue;
            }
            // Checked-out gives 3 and view-private gives 1. Every other type gives 5; lines that
            // matched no label carry no path and are skipped above.
            if (fileInfo.type.equals(NdLsCommand.CHECKEDOUT)) {
                result.setVersionStatus(3);
                continue;
            }
            if (fileInfo.type.equals(NdLsCommand.VIEW_PRIVATE_OBJECT)) {
                result.setVersionStatus(1);
                continue;
            }
            result.setVersionStatus(5);
        }
    }
}
