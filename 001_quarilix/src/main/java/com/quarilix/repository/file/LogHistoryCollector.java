/*
 * Listens to a CVS client. For each file info event of a log command, it turns the revision list
 * into an array of NdRepositoryVersionHistory and stores the array in the shared map under the
 * file.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.util.NdHashMap;

import java.util.List;

import org.netbeans.lib.cvsclient.command.log.LogInformation;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;

/**
 * Puts the revisions a "cvs log" reports for each file into the given map: the file is the key,
 * its histories, newest first as CVS lists them, the value. A revision in state "dead" records the
 * deletion of the file; the line end CVS adds to each log message is dropped.
 */
class LogHistoryCollector extends CVSAdapter {

    /**
     * The map belongs to the caller and is filled in place as events arrive.
     */
    private NdHashMap histories;

    LogHistoryCollector(NdHashMap histories) {
        this.histories = histories;
    }

    public void fileInfoGenerated(FileInfoEvent event) {
        // The cast holds only for events of a log command; the info container of any other command
        // would fail here.
        LogInformation info = (LogInformation) event.getInfoContainer();
        List revisions = info.getRevisionList();
        NdRepositoryVersionHistory[] result = new NdRepositoryVersionHistory[revisions.size()];
        for (int i = 0; i < result.length; i++) {
            LogInformation.Revision revision = (LogInformation.Revision) revisions.get(i);
            String message = revision.getMessage();
            // Only one trailing line end is cut, so "fix" followed by two line ends keeps one of
            // them.
            if (message != null && message.endsWith("\n")) {
                message = message.substring(0, message.length() - 1);
            }
            // The client leaves a lock on the revision line in the number, e.g. "1.3\tlocked by: ann;".
            result[i] = new NdRepositoryVersionHistory(revision.getNumber().split("\t")[0], revision.getAuthor(), revision.getDate(),
                    message, "dead".equals(revision.getState()));
        }
        histories.put(info.getFile(), result);
    }
}
