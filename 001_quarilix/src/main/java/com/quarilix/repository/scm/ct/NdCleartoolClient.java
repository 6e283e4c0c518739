/*
 * Builds the cleartool command object for each version control operation. Flags go onto a fresh
 * NdDefScmCommand or subclass, and then initializeCommand receives the target files. Checkout,
 * checkin, uncheckout, mkelem, rmname and ln are assembled inline. Membership, checked-out, lock
 * info, status and update requests use the ls, lock info, status and update command classes of
 * this package. History and content-by-version requests go to the parent client unchanged.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.repository.scm.NdDefScmCommand;
import com.quarilix.repository.scm.NdDefScmCommandClient;
import com.quarilix.repository.scm.NdDefScmExecutionUnit;
import com.quarilix.repository.scm.NdScmCommand;

import java.io.File;
import java.util.Map;

public class NdCleartoolClient extends NdDefScmCommandClient {
    public NdCleartoolClient() {
        super("cleartool");
    }

    public boolean hasBaselineFolderSupport() {
        return true;
    }

    public NdScmCommand getCancelCheckOutCommand(File[] files) {
        NdDefScmCommand command = new NdDefScmCommand("uncheckout");
        command.addArgument("-rm");
        command.initializeCommand(files);
        // These two message prefixes are given to setIgnoreErrorsWith for this uncheckout command
        // only.
        String[] errors = new String[] { "cleartool: Warning:", "A separate update" };
        command.setIgnoreErrorsWith(errors);
        return command;
    }

    public NdScmCommand getCheckInCommand(File[] files, String comment) {
        NdDefScmCommand command = new NdDefScmCommand("checkin");
        command.addArgument("-identical");
        command.addArgument("-comment");
        // The comment is wrapped in double quotes so it travels as one argument. It is also passed
        // to initializeCommand, which the mkelem command below does not do.
        command.addArgument("\"" + comment + "\"");
        command.initializeCommand(files, comment);
        return command;
    }

    public NdScmCommand getVersionControlCommand(File[] files, String comment) {
        NdDefScmCommand command = new NdDefScmCommand("mkelem");
        // Only a single directory gets -nco; a single file, or any list of two or more even if it
        // holds directories, gets -ci. For example [src/] yields mkelem -nco -c "msg", while [a.c,
        // src/] yields mkelem -ci -c "msg".
        if (files.length == 1) {
            if (files[0].isDirectory()) {
                command.addArgument("-nco");
            } else {
                command.addArgument("-ci");
            }
        } else {
            command.addArgument("-ci");
        }
        command.addArgument("-c");
        command.addArgument("\"" + comment + "\"");
        command.initializeCommand(files);
        return command;
    }

    public NdScmCommand getIsVersionedCommand(File file) {
        // Both single-file queries run the same ls command. The false flag here makes getResults
        // answer whether the file is version controlled, and true below makes it answer whether
        // the file is checked out.
        NdLsCommand command = new NdLsCommand(file, false);
        command.initializeCommand(file);
        return command;
    }

    public NdScmCommand getIsCheckedOutCommand(File file) {
        NdLsCommand command = new NdLsCommand(file, true);
        command.initializeCommand(file);
        return command;
    }

    public NdScmCommand getCheckOutCommand(File[] files) {
        NdDefScmCommand command = new NdDefScmCommand("checkout");
        command.addArgument("-ncomment");
        command.initializeCommand(files);
        return command;
    }

    public NdScmCommand getDeleteCommand(File[] files) {
        NdDefScmCommand command = new NdDefScmCommand("rmname");
        command.addArgument("-force");
        command.initializeCommand(files);
        return command;
    }

    public NdScmCommand getCancelDeleteCommand(File[] files) {
        NdDefScmCommand command = new NdDefScmCommand("ln");
        command.initializeCommand(files);
        return command;
    }

    public NdScmCommand getEntryLockInfosCommand(File[] files, Map info) {
        // The lock info and status commands receive the map from File to result object and update
        // those objects in place once ls has run.
        NdDefScmExecutionUnit command = new NdLockInfoCommand();
        command.initializeCommand(files, info);
        return command;
    }

    public NdScmCommand getHistoriesCommand(File[] files, Map info) {
        return super.getHistoriesCommand(files, info);
    }

    public NdScmCommand getStatusInfosCommand(File[] files, Map info) {
        NdDefScmExecutionUnit command = new NdStatusCommand();
        command.initializeCommand(files, info);
        return command;
    }

    public NdScmCommand getUpdateCommand(File[] files) {
        NdDefScmCommand command = new NdUpdateCommand();
        command.initializeCommand(files);
        return command;
    }

    public NdScmCommand getUpdateLocationCommand(File location, boolean extractAll) {
        // Both update variants use NdUpdateCommand with -overwrite; the location variant targets
        // one location instead of a file list.
        NdDefScmCommand command = new NdUpdateCommand();
        command.initializeCommand(location);
        return command;
    }

    public NdScmCommand getContentByVersionCommand(File file, String versionLabel) {
        return super.getContentByVersionCommand(file, versionLabel);
    }
}
