package com.quarilix.template.repository.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

/**
	An interface for classes which filter <code>NdTemplateRepositoryElement</code>s.
*/
public interface NdTemplateRepositoryElementFilter
{
	/**
		Determines whether or not an element is acceptable.

		@param templateRepositoryElement a <code>NdTemplateRepositoryElement</code> which may or may not be filtered out
		@return <code>true</code> if the element is acceptable, <code>false</code> if it is filtered out
		@throws NdTemplateRepositoryException if something goes wrong during execution
	*/
	boolean accepts(NdTemplateRepositoryElement templateRepositoryElement) throws NdTemplateRepositoryException;
}
