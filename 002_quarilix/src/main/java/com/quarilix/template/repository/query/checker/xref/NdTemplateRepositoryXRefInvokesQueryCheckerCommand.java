/*
 * Answers the invokes query by passing the same context and argument to a calls checker, built
 * with this command as its parent, and returning that checker's result unchanged.
 */
package com.quarilix.template.repository.query.checker.xref;

public class NdTemplateRepositoryXRefInvokesQueryCheckerCommand
    extends com.quarilix.template.repository.query.checker.xref.NdAbstractTemplateRepositoryXRefQueryCheckerCommand
{
	public
	NdTemplateRepositoryXRefInvokesQueryCheckerCommand()
	{
	}

	protected boolean
	executeInternal()
		throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
	{
		int count = 0;

		NdTemplateRepositoryXRefCallsQueryCheckerCommand command = new NdTemplateRepositoryXRefCallsQueryCheckerCommand(this);

		return command.execute(this.getExecutionContext(), this.getArgument());
	}
}
