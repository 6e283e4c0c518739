package com.quarilix.template.repository.action;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

/**
 * This is the base interface for a manager of ndTemplateRepository actions.
 * An action is an object implementing the NdTemplateRepositoryAction interface, which provides 
 * an implementation-specific mechanism to invoke an action on the repository manager.
 * 
 */
public interface NdTemplateRepositoryActionManager
{
    NdTemplateRepositoryManager getManager();
    NdTemplateRepositoryActionContext createContext();
    /**
     * Returns the currently registered actions.
     */
    NdTemplateRepositoryAction[] getActions();
    /**
     * Adding and removing declare the broader repository exception, not only the action exception.
     */
    void addAction( NdTemplateRepositoryAction action ) throws NdTemplateRepositoryException;
    void removeAction( NdTemplateRepositoryAction action ) throws NdTemplateRepositoryException;
    /**
     * Listeners are notified through NdTemplateRepositoryActionManagerEvent of additions,
     * removals, executions and resets.
     */
    void addActionManagerListener( NdTemplateRepositoryActionManagerListener listener );
    void removeActionManagerListener( NdTemplateRepositoryActionManagerListener listener );
}
