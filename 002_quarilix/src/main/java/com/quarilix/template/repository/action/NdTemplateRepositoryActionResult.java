/*
 * Holds what invoking an action returns; reading it may throw an action exception.
 */
package com.quarilix.template.repository.action;

public interface NdTemplateRepositoryActionResult
{
    Object getResult() throws NdTemplateRepositoryActionException;
}
