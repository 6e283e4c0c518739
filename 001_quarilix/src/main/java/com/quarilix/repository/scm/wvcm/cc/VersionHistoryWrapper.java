/*
 * Version history wrapper that reuses FolderWrapper for the history and its supplied property map,
 * and forwards the three VersionHistory-specific methods straight to the wrapped history.
 */
package com.quarilix.repository.scm.wvcm.cc;

import java.util.Map;

import javax.wvcm.Activity;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class VersionHistoryWrapper extends FolderWrapper implements VersionHistory {
    private VersionHistory delegate;

    public <T extends Resource> VersionHistoryWrapper(VersionHistory history, Map<PropertyNameList.PropertyName<T>, T> properties) {
        super(history, properties);
        // Kept as a separate VersionHistory reference so the forwarding methods call it directly
        // with the VersionHistory type.
        delegate = history;
    }

    public Version doLatestActivityVersionReport(Activity activity, Feedback feedback) throws WvcmException {
        return delegate.doLatestActivityVersionReport(activity, feedback);
    }

    public Version getRootVersion() throws WvcmException {
        return delegate.getRootVersion();
    }

    public WorkspaceProvider workspaceProvider() {
        return delegate.workspaceProvider();
    }
}
