/*
 * Callbacks for connection changes. Only the two prepare methods declare the veto exception, so
 * only they can refuse a change; the other three just report one.
 */
package com.quarilix.template.repository;

import java.util.EventListener;

public interface NdWorkspaceConnectionListener extends EventListener {

    public void prepareToRemoveConnection (NdWorkspaceConnectionEvent evt) throws NdWorkspaceConnectionChangeVetoException;
    public void prepareToModifyConnection (NdWorkspaceConnectionEvent evt) throws NdWorkspaceConnectionChangeVetoException;
    public void connectionAdded(NdWorkspaceConnectionEvent evt);
    public void connectionRemoved(NdWorkspaceConnectionEvent evt);
    public void connectionModified(NdWorkspaceConnectionEvent evt);
}
