/*
 * Receives action manager events such as action added, removed, executed or reset.
 */
package com.quarilix.template.repository.action;

public interface NdTemplateRepositoryActionManagerListener
{
    void onActionManagerEvent( NdTemplateRepositoryActionManagerEvent event );
}
