/*
 * Contract for cross-reference filter commands: execute takes an element and a repository element,
 * returns the references extracted from it as result items, and reports failure by throwing
 * NdTemplateRepositoryQueryException.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItem;

public interface NdTemplateRepositoryXRefQueryFilterCommand extends NdTemplateRepositoryQueryFilterCommand {

    /**
     * @param element the object to extract references
     */
    public NdTemplateRepositoryQueryResultItem[] execute(Object element, NdTemplateRepositoryElement is)
    throws NdTemplateRepositoryQueryException;

}
