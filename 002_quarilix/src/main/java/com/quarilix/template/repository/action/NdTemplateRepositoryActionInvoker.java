package com.quarilix.template.repository.action;

/**
 * This is the base interface for objects that are capable of invoking an action on a nd object repository manager.
 * 
 */
public interface NdTemplateRepositoryActionInvoker
{
    /**
     * Both calls take a context and may fail with an action exception. Callers can check isEnabled
     * before invoke.
     */
    boolean isEnabled( NdTemplateRepositoryActionContext context ) throws NdTemplateRepositoryActionException;    
    NdTemplateRepositoryActionResult invoke( NdTemplateRepositoryActionContext context ) throws NdTemplateRepositoryActionException;
}
