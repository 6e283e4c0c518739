/*
 * Defines an update command with -overwrite preset.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.repository.scm.NdDefScmCommand;

public class NdUpdateCommand extends NdDefScmCommand {
    public NdUpdateCommand() {
        super("update");
        this.addArgument("-overwrite");
    }

    public boolean isErrorOutput(String output) {
        // Only lines starting with "Log has been" count as normal output; every other line is
        // reported as error output.
        if (output.startsWith("Log has been")) {
            return false;
        } else {
            return true;
        }
    }
}
