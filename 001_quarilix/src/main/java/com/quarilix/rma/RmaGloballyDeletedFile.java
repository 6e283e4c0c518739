/*
 * Represents a globally deleted file: it is never new, has no versioning info, and rejects content
 * reload and refresh with an assertion error. Its location can be mapped back to where it lived
 * before deletion. Versioning operations come from a GloballyDeletedFileEntry only when the
 * repository is version controlled, otherwise null.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.util.NdAssertionException;

public class RmaGloballyDeletedFile extends RmaFileBase implements NdRmaGloballyDeletedFile {

    public RmaGloballyDeletedFile(NdPromItem item, NdRmaProject project, NdRmaDirectory directory) {
        super(item, project, directory);
    }

    public boolean isNew() {
        return false;
    }

    public void reloadContent() throws NdRMAException {
        throw new NdAssertionException(NdStrings.formatOne(
                "MethodNotAllowedForGloballyDeletedFile", "reloadContent()"));   //NON-NLS
    }

    public void refreshContent() throws NdRMAException {
        throw new NdAssertionException(NdStrings.formatOne(
                "MethodNotAllowedForGloballyDeletedFile", "refreshContent()"));    //NON-NLS
    }

    public NdLocation getGloballyDeletedLocation() {
        NdLocation location = super.getLocation();
        String[] strings = location.getComponents();
        // Only paths with more than two components whose second-to-last is the globally deleted
        // folder are rewritten; others come back unchanged.
        if ((strings.length > 2) &&
                strings[strings.length - 2].equals("Globally Deleted Items")) {   //NON-NLS
            // Drops that folder component: components a, b, Globally Deleted Items, x become a, b,
            // x.
            String[] strings1 = new String[strings.length - 1];
            System.arraycopy(strings, 0, strings1, 0, strings.length - 2);
            strings1[strings.length - 2] = strings[strings.length - 1];
            location = NdLocationFactory.createLocation(strings1, true);
        }
        return location;
    }

    public NdRmaEntryVersioningInfo getVersioningInfo() {
        // Callers get null rather than an info object, unlike files that keep version history.
        return null;
    }

    public NdRmaEntryVersioningOperations getVersioningOperations() {
        if (!getProject().getRepository().isVersionControlled()) { return null; }
        return new GloballyDeletedFileEntry(this);
    }

}
