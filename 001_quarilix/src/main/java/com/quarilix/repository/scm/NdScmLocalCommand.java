/*
 * An SCM command that also offers a no-argument execute returning an int result.
 */
package com.quarilix.repository.scm;

public interface NdScmLocalCommand extends NdScmCommand {
    public int execute();
}
