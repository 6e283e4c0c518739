/*
 * Answers the modified-by query by asking the modifies checker the reversed question. The
 * checker's result is returned as is, and only certain kinds of first context element make the
 * command applicable.
 */
package com.quarilix.template.repository.query.checker.xref;

public class NdTemplateRepositoryXRefModifiedByQueryCheckerCommand
	extends com.quarilix.template.repository.query.checker.xref.NdAbstractTemplateRepositoryXRefQueryCheckerCommand
{
	public
	NdTemplateRepositoryXRefModifiedByQueryCheckerCommand()
	{
	}

	protected boolean
	executeInternal()
		throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
	{
		NdTemplateRepositoryXRefModifiesQueryCheckerCommand command = new NdTemplateRepositoryXRefModifiesQueryCheckerCommand();

		// The argument becomes the only element of a fresh context, and the original first context
		// element becomes the argument.
		return command.execute(new com.quarilix.template.repository.query.NdDefaultTemplateRepositoryQueryExecutionContext(new Object[]{this.getArgument()}), this.getExecutionContext().getContextElements()[0]);
	}

	/**
	 * Only the first context element is checked. A class entity, named object, variable, property
	 * or query slot makes the command applicable, and any other type, or null, does not.
	 */
	public boolean
	isApplicable(com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext context)
	{
		boolean result = false;

		Object contextPredecessor = context.getContextElements()[0];
		
		if ((contextPredecessor instanceof com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity) ||
			(contextPredecessor instanceof com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject) ||
			(contextPredecessor instanceof com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable) ||
			(contextPredecessor instanceof com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty) ||
			(contextPredecessor instanceof com.quarilix.template.repository.query.checker.NdTemplateRepositoryQuerySlot))
			result = true;

		return result;
	}
}
