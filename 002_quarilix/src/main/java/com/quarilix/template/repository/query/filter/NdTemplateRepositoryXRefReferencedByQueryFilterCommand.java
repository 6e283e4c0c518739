/*
 * Combines two referenced-by searches: the SRL command and then the flow command each execute on
 * the same object and filter, with this command as their parent. The no-argument constructor
 * builds a command without a parent by passing null.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

/**
 * Command for filtering a template repository query by the
 * "referenced-by" relationship.
 */
public class NdTemplateRepositoryXRefReferencedByQueryFilterCommand
	extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
	public NdTemplateRepositoryXRefReferencedByQueryFilterCommand(
		NdAbstractTemplateRepositoryXRefQueryFilterCommand parent)
	{
		super(parent);
	}

	public NdTemplateRepositoryXRefReferencedByQueryFilterCommand()
	{
		this(null);
	}

	protected void executeInternal(
		Object object, NdTemplateRepositoryElement filter)
		throws NdTemplateRepositoryQueryException
	{
		new NdTemplateRepositoryXRefSRLReferencedByQueryFilterCommand(this).execute(
			object, filter);
		new NdTemplateRepositoryXRefFlowReferencedByQueryFilterCommand(this).execute(
			object, filter);
	}
}
