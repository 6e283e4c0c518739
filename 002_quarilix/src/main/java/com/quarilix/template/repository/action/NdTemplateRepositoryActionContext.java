/*
 * Hands action invokers the context they are given, exposing the action manager through
 * getActionManager.
 */
package com.quarilix.template.repository.action;

public interface NdTemplateRepositoryActionContext
{
    NdTemplateRepositoryActionManager getActionManager();
}
