/*
 * Represents a nested project entry whose construction is passed entirely to RmaFileBase. Both
 * content-reload methods always throw with a formatted message naming the method.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdAssertionException;

public class SubProject extends RmaFileBase implements NdRmaSubProject {

    public SubProject(NdPromProject subProject, NdRmaProject parentProject,
            NdRmaDirectory parentDir) {
        super(subProject, parentProject, parentDir);
    }

    public void reloadContent() throws NdRMAException {
        // Not allowed for subprojects.
        throw new NdAssertionException(NdStrings.formatOne("MethodNotAllowedForSubProject",
                "reloadContent()"));
    }

    /**
     * Refreshing is rejected in the same way as reloadContent.
     */
    public void refreshContent() throws NdRMAException {
        throw new NdAssertionException(NdStrings.formatOne("MethodNotAllowedForSubProject",
                "refreshContent()"));
    }

    /**
     * @see NdRmaEntry#getVersioningOperations
     */
    public NdRmaEntryVersioningOperations getVersioningOperations() {
        // Callers receive null and must check for it before using versioning operations.
        return null;
    }
}
