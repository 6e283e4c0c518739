package com.quarilix.template.repository.action;

/**
 * This interface is implemented by actions that are thrown by client code onto a nd object repository manager.
 * Actions have a name, description, etc, and an invoker object (returned by newInvoker).  
 * The invoker is responsible for actually carrying out the action in an implementation-specific manner.
 * 
 */
public interface NdTemplateRepositoryAction
{
    String getName();
    String getShortDescription();
    String getDescription();
    /**
     * The invoker, not the action, decides whether it is enabled and carries out the work.
     */
    NdTemplateRepositoryActionInvoker newInvoker();
}
