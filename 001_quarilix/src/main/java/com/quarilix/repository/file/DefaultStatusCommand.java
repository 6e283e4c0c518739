/*
 * Makes a CVS status command that starts non-recursive; callers may turn recursion back on.
 */
package com.quarilix.repository.file;

import org.netbeans.lib.cvsclient.command.status.StatusCommand;

/**
 * The status command the CVS managers run: it covers only the given files, not the folders below
 * them, unless the caller asks otherwise.
 */
class DefaultStatusCommand extends StatusCommand {

    DefaultStatusCommand() {
        setRecursive(false);
    }
}
