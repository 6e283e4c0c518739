/*
 * Declares the single entry point of an analysis filter, which takes one repository element and
 * returns its result items.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItem;

//	----------------------------------------------------------------------
/**
 * Analysis filter command that produces result items for a repository element.
 */
public interface NdTemplateRepositoryAnalysisQueryFilterCommand extends NdTemplateRepositoryQueryFilterCommand
{
	/**
	 * Failures are reported by throwing NdTemplateRepositoryQueryException.
	 */
	NdTemplateRepositoryQueryResultItem[] execute( NdTemplateRepositoryElement elem ) throws NdTemplateRepositoryQueryException;
}
