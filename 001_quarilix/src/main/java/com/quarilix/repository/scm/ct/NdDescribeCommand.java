/*
 * Defines a describe command with the -short argument preset.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.repository.scm.NdDefScmCommand;

public class NdDescribeCommand extends NdDefScmCommand {
    public NdDescribeCommand() {
        super("describe");
        addArgument("-short");
    }
}
