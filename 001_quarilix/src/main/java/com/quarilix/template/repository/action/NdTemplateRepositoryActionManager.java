/*
 * Manages the actions tied to one connection manager. It exposes that manager, creates action
 * contexts and lists the registered actions. It adds or removes actions, failing with
 * NdRomException, and registers listeners.
 */
package com.quarilix.template.repository.action;

import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;

public interface NdTemplateRepositoryActionManager {

    NdRomConnectionManager getManager();

    NdTemplateRepositoryActionContext createContext();

    NdTemplateRepositoryAction[] getActions();

    public void addAction(NdTemplateRepositoryAction action) throws NdRomException;

    public void removeAction(NdTemplateRepositoryAction action) throws NdRomException;

    void addActionManagerListener(NdTemplateRepositoryActionManagerListener listener);

    void removeActionManagerListener(NdTemplateRepositoryActionManagerListener listener);
}
