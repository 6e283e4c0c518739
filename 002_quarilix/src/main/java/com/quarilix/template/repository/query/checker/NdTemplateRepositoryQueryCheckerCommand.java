/*
 * Contract for a check run during query execution: isApplicable decides from the execution context
 * whether the command applies, and execute runs it against the context and a candidate object,
 * returning a boolean.
 */
package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;

public interface NdTemplateRepositoryQueryCheckerCommand {
	public abstract boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context);

	public abstract boolean execute(NdTemplateRepositoryQueryExecutionContext context,
			Object obj) throws NdTemplateRepositoryQueryException;
}//NdTemplateRepositoryQueryCheckerCommand
