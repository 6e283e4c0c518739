/*
 * Connection event that also carries a flag telling listeners whether the connection counts as
 * modified. The constructor always overwrites the field's false initializer.
 */
package com.quarilix.template.repository;

public class NdWorkspaceConnectionModifyEvent
        extends NdWorkspaceConnectionEvent {

    private boolean connectionModified = false;

    public NdWorkspaceConnectionModifyEvent(Object source, String connectionName, boolean connectionModified) {
        super(source, connectionName);
        this.connectionModified = connectionModified;
    }

    public boolean isConnectionModified() {
        return this.connectionModified;
    }
}
