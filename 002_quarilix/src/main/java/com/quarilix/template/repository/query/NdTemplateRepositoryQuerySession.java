/*
 * Contract for one running query: it exposes its query, execution context and result set, can be
 * started with invoke or stopped with cancel, and reports progress to registered listeners.
 */
package com.quarilix.template.repository.query;

public interface NdTemplateRepositoryQuerySession {
	public abstract NdTemplateRepositoryQuery getQuery();

	public abstract NdTemplateRepositoryQueryExecutionContext getQueryExecutionContext();

	public abstract NdTemplateRepositoryQueryResultSet getResultSet();

	public abstract void invoke() throws NdTemplateRepositoryQueryException;

	public abstract void cancel() throws NdTemplateRepositoryQueryException;

	public abstract void addSessionListener(NdTemplateRepositoryQuerySessionListener listener);

	public abstract void removeSessionListener(NdTemplateRepositoryQuerySessionListener listener);
}//NdTemplateRepositoryQuerySession
