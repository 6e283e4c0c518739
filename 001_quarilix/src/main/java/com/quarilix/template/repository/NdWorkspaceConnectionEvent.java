/*
 * Connection event carrying its source and the affected connection's name, fixed at construction;
 * EventObject rejects a null source with IllegalArgumentException.
 */
package com.quarilix.template.repository;

import java.util.EventObject;

public class NdWorkspaceConnectionEvent extends EventObject {
    private final String connectionName;

    public NdWorkspaceConnectionEvent(Object source, String connectionName) {
        super(source);
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }
}
