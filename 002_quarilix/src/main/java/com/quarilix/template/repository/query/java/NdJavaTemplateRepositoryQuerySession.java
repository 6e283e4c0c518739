/*
 * Runs a Java query synchronously and reports the outcome. invoke calls the query's runQuery,
 * wraps the returned items and an execution status in a new result set, stores it on the session
 * and posts a session event, on success and on failure alike. The session's query must be an
 * NdJavaTemplateRepositoryQuery, because invoke casts to that type.
 */
package com.quarilix.template.repository.query.java;

import com.quarilix.template.repository.query.NdAbstractTemplateRepositoryQuerySession;
import com.quarilix.template.repository.query.NdTemplateRepositoryQuery;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultSetImpl;
import com.quarilix.template.repository.query.NdTemplateRepositoryQuerySessionEvent;

public class NdJavaTemplateRepositoryQuerySession extends NdAbstractTemplateRepositoryQuerySession {
    public NdJavaTemplateRepositoryQuerySession(NdTemplateRepositoryQuery query, NdTemplateRepositoryQueryExecutionContext context) {
        super(query, context);
    }

    public NdJavaTemplateRepositoryQuerySession() {
        this(null, null);
    }

    /**
     * The result set is stored before the event is posted, so listeners that react to the event
     * can already read it.
     */
    private void publishResult(NdTemplateRepositoryQueryResultItem[] results, int exeStatus, int eventStatus) {
        NdTemplateRepositoryQueryResultSetImpl rset = new NdTemplateRepositoryQueryResultSetImpl();
        rset.setResults(results);
        rset.setExecutionStatus(exeStatus);

        setResultSet(rset);
        postQuerySessionEvent(new NdTemplateRepositoryQuerySessionEvent(this, eventStatus));
    }

    public void invoke() throws NdTemplateRepositoryQueryException {
        NdJavaTemplateRepositoryQuery jquery = (NdJavaTemplateRepositoryQuery) getQuery();

        // Starts empty so that when runQuery throws, the failure result set holds zero items
        // rather than null.
        NdTemplateRepositoryQueryResultItem[] items = new NdTemplateRepositoryQueryResultItem[0];
        try {
              items = jquery.runQuery();
              // status codes of a successful run
              publishResult(items, 1, 2);
        } catch (NdTemplateRepositoryQueryException qex) {
            // status codes of a failed run
            publishResult(items, 4, 3);
            // The failure is published first and then rethrown, so both event listeners and the
            // caller see it.
            throw qex;
        }
    }

    public void cancel() throws NdTemplateRepositoryQueryException {
        throw new NdTemplateRepositoryQueryException(NdStrings.formatWithOne("MethodNotImplmented", NdStrings.getString("cancel")));
    }
}
