/*
 * Declares a single accessor, getScope, which returns a repository element as the scope.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

public interface NdTemplateRepositoryQueryFilterCommand {

	public NdTemplateRepositoryElement getScope ();
}
