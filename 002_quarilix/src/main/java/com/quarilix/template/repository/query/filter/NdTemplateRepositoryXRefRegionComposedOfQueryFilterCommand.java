/*
 * Lists the directories of a region as found elements, skipping null entries and directories
 * already present.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

/**
 * Command for filtering a template repository query by the "composed-of"
 * relationship.
 */
public class NdTemplateRepositoryXRefRegionComposedOfQueryFilterCommand
	extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
	public NdTemplateRepositoryXRefRegionComposedOfQueryFilterCommand(
		NdAbstractTemplateRepositoryXRefQueryFilterCommand parent)
	{
		super(parent);
	}

	protected void executeInternal(
		Object object, NdTemplateRepositoryElement filter)
		throws NdTemplateRepositoryQueryException
	{
		try
		{
			// object must be a region; any other type fails with a ClassCastException before
			// anything is added.
			NdTemplateRepositoryDirectory[] dirs = ((NdTemplateRepositoryRegion) object).getDirectories();
			for(int i = 0; i < dirs.length; i++)
				if(dirs[i] != null && !getFoundElements().contains(dirs[i]))
				getFoundElements().addElement(dirs[i]);
		}
		catch(NdTemplateRepositoryException e)
		{
			// A repository failure is rethrown as a query exception whose message is formatted
			// from the ErrorGettingDirectoryFromRegion key with the filter's element name, passing
			// the original exception along; this reads filter, so it must be non-null here.
			throw new NdTemplateRepositoryQueryException(
				NdStrings.formatString(
				"ErrorGettingDirectoryFromRegion", filter.getElementName()),
				e);
		}
	}
}
