package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryExecContext;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.NdRomQuerySessionEvent;
import com.quarilix.template.repository.query.NdRomQuerySessionListener;
import com.quarilix.template.repository.query.NdRomQuerySessionManagingContext;
import com.quarilix.template.repository.query.java.NdRomJavaQuery;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStaticVerifierListener;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.query.commonl.NdQueryError;
import com.quarilix.verifier.query.interpreter.FactSetToken;
import com.quarilix.verifier.query.ui.NdQueryNqlCodeProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * NdPromJavaLogicQuery is a class which represents common behavior of logic queries.
 * A logic query runs its query text through the static verifier over the rules project
 * and reports the results into the query result set.
 */

public class NdPromJavaLogicQuery extends NdRomJavaQuery
{
	/**
	 * Created on first use by getVerifier, then reused for every run of this query object.
	 */
	private NdStaticVerifierImpl verifier;
	private String queryText;

	/**
	 * Creates a new NdPromJavaLogicQuery object.
	 *
	 * @param	queryManager	A query manager which owns this query.
	 */

	public NdPromJavaLogicQuery(NdRomQueryManager queryManager)
	{
		super(queryManager);
		setCategory("Logic");
	};

	/**
	 * The text is passed to the verifier unchanged on each run; it is not checked here.
	 */
	public void setQuery(String queryText)
	{
		this.queryText = queryText;
	};

	/**
	 * Checks if current query is applicable to the given scope.
	 *
	 * @param	scope	The scope to check for applicability.
	 */

	protected boolean isScopeApplicable(Object scope)
	{
		return ((scope instanceof NdPromProject) || 
			(scope instanceof NdPromSrlFunctional) ||
			(scope instanceof NdPromFlowFlow));
	};

	/**
	 * Runs the current query.
	 *
	 * @param	session	Query session where the query is being executed.
	 */

	public void runQuery(NdRomQuerySession session) throws NdRomQueryException
	{
		// Results go into the session's own result set.
		runQuery(session, session.getResultSet());
	};

	public void runQuery(NdRomQuerySession session, NdRomQueryResultSet resultSet) throws
			NdRomQueryException
	{
		// The scope must be an NdPromRulesProject, or the failed cast is passed to the run exception
		// handler before any listener is registered.
		NdPromRulesProject scope;

		try
		{
			scope = (NdPromRulesProject)session.getQueryExecContext().getQueryContext().
				getScope();
		}
		catch (ClassCastException e)
		{
			super.handleQueryRunException(session, e);
			return;
		}

	    //
	    // ----- Adjust the result set.
	    //

	    NdRomQueryResultSet rs;

	    // Only the implementation class lets the result type be declared; any other result set is
	    // used as it is.
	    if (resultSet instanceof NdRomQueryResultSetImpl)
	    {
	        NdRomQueryResultSetImpl srs = (NdRomQueryResultSetImpl)resultSet;
	        srs.setResultType(NdVerificationMessage.class); 
	        rs = srs;
	    }
	    else
	    {
	        rs = resultSet;
	    };

		NdStaticVerifierImpl verif = getVerifier();
		// A new listener is made for each run, so errors and the stopped flag never carry over
		// between runs.
		VerifierListener listener = new VerifierListener(session.getQueryExecContext(), rs);

		try
		{
			// The listener is registered on both the session and the verifier, so a session event
			// can stop verification while it runs.
			session.addSessionListener(listener);
			verif.addListener(listener);
			verif.query(scope, queryText, false);

			//
			// ----- If there was a problem in collecting query results, pass the first
			//	encountered exception to the query run exception handler.
			//

			if (listener.hasErrors())
			{
				// Only one recorded error is reported: the first one the iterator yields. With a
				// HashSet, that is not necessarily the first one recorded.
				super.handleQueryRunException(session, (Exception)listener.errorIterator().next());
			};
		}
		catch (Exception e)
		{
			// The stack trace is printed as well as passed to the handler.
			e.printStackTrace();

			super.handleQueryRunException(session, e);
		}
	    finally
	    {
			// Removal happens in finally, so a failed run leaves no listener on the reused
			// verifier or on the session.
			verif.removeListener(listener);
			session.removeSessionListener(listener);
	    }
	};

	/**
	 * Obtains and returns a query session for the current query.  The current session is
	 * reused if there is one; otherwise the current session of a session managing context
	 * is taken, and if there is none either, a new session is obtained from the base class.
	 *
	 */

	public NdRomQuerySession getQuerySession(NdRomQueryContext queryContext) throws NdRomQueryException
	{
		// A session kept from an earlier call is reused, so later runs on this object share it.
		NdRomQuerySession session = getCurrentSession();

		//
		// ----- Since we may be running within an existing session,
		//		we first check a session from the context, if it is provided.
		//

		if ((session == null) && (queryContext instanceof NdRomQuerySessionManagingContext))
		{
			session = ((NdRomQuerySessionManagingContext)queryContext).getCurrentQuerySession();
		};

		//
		// ----- If no session was previously set, set and start a new one.
		//

		if (session == null)
		{
			session = super.getQuerySession(queryContext);
		};

		//
		// ----- Set the session for this run as the current one and return.
		//

		setCurrentSession(session);
		// The returned session is also stored as current, so the next call gets it back.
		return session;
	};

	/**
	 * Executes the query directly, not through the session.  The parameter is a query context
	 * which may provide the base to the query.   The method obtains a query session
	 * and then runs the query into the session's result set.
	 *
	 * @param	queryContext	A query context provided to the query.
	 */

	public void executeDirectly(NdRomQueryContext queryContext) throws NdRomQueryException
	{
		// This overload reports into the session's result set; the next one reports into the given
		// set instead.
		NdRomQuerySession session = getQuerySession(queryContext);
		runQuery(session, session.getResultSet());
	};

	public void executeDirectly(NdRomQueryContext queryContext, NdRomQueryResultSet resultSet)
		throws NdRomQueryException
	{
		NdRomQuerySession session = getQuerySession(queryContext);
		runQuery(session, resultSet);
	};

	private NdStaticVerifierImpl getVerifier()
	{
		if (verifier == null)
		{
			verifier = new NdStaticVerifierImpl();
		};

		return verifier;
	};

	public boolean isCaching()
	{
		// This query never reports itself as caching.
		return false;
	};

	private class VerifierListener implements NdStaticVerifierListener, NdRomQuerySessionListener
	{
		private NdRomQueryResultSet resultSet;
		private boolean stopped;
		private NdQueryNqlCodeProvider codeProvider;
		/**
		 * A set, so an error equal to one already recorded is kept only once.
		 */
		private Set errors;

		/**
		 * When a code provider is given, it also receives an error marker for each newly recorded
		 * error.
		 */
		VerifierListener(NdRomQueryExecContext queryExecContext, NdQueryNqlCodeProvider codeProvider,
				NdRomQueryResultSet resultSet)
		{
			this.resultSet = resultSet;
			this.stopped = false;
			this.codeProvider = codeProvider;
			this.errors = new HashSet();
		};

		VerifierListener(NdRomQueryExecContext queryExecContext, NdRomQueryResultSet resultSet)
		{
			this.resultSet = resultSet;
			this.stopped = false;
			this.codeProvider = null;
			this.errors = new HashSet();
		};

		/**
		 * Checks whether a problem has occurred.
		 *
		 * @return	true if there have been errors.
		 */

		boolean hasErrors()
		{
			return (errors.size() > 0);
		};

		Iterator errorIterator()
		{
			return errors.iterator();
		}

		/**
		 * Once a session event has set stopped, this returns false at the next status update.
		 */
		public boolean statusUpdated(NdVerificationStatusMessage statusMsg)
		{
			//
			// ----- Check if we need to stop.
			//

			return !stopped;
		};

		public void anomalyDetected(NdVerificationMessage anomaly)
		{
			// A report anomaly carries the reported node as its first message argument, and that
			// node's source AST node is what is added.
			if (anomaly.getAnomaly() == FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY)
			{
				resultSet.addResultObj(anomaly.getMessageArgs()[0].getNode().getSourceAstNode());
			}
			else if ((anomaly.getAnomaly() == NdQueryError.QUERY_SEMANTIC_ERROR_ANOMALY) ||
				(anomaly.getAnomaly() == NdQueryError.QUERY_SYNTAX_ERROR_ANOMALY) ||
				(anomaly.getAnomaly() == NdQueryError.QUERY_LEXICAL_ERROR_ANOMALY))
			{
				//
				// ----- Form a verification exception.
				//

				NdVerificationException exc = new NdVerificationException(anomaly.getMessageTemplate(),
						anomaly.getMessageArgs());

				//
				// ----- Record each distinct exception only once.
				//

				if (!errors.contains(exc))
				{
					//
					// ----- Add the exception to the list of exceptions.
					//

					errors.add(exc);

					//
					// ----- If we have a code provider, add the exception there.
					//

					NdQueryError error = (NdQueryError)anomaly;
					// The marker spans one column. For example, first column 7 gives 7 to 8.
					if (codeProvider != null)
					{
						codeProvider.addError(new NdCodeSyntaxError(error.getFirstColumn(),
							error.getFirstColumn() + 1, error.getText()));
					};
				};
			};
		};

		/**
		 * Only report anomalies in the block are used. All but the last are appended in one
		 * setResults call, and the last through addResultObj.
		 */
		public void anomalyBlockDetected(NdVerificationMessage[] anomaly)
		{
			List resultObjs = new ArrayList();

			int rescount = 0;

			for (int i = 0; i < anomaly.length; i++)
			{
				if (anomaly[i].getAnomaly() == FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY)
				{
					resultObjs.add(anomaly[i]);
					rescount++;
				};
			};

			if (rescount > 0)
			{
				//
				// ----- Check if there are any objects except the last one.
				//

				if (rescount > 1)
				{
					NdRomQueryResultItem[] oldItems = resultSet.getResults();
					// For example, with 3 old items and 4 reports, the new array has 3 + 3 = 6
					// entries, and the fourth report is added afterwards, for 7 in all.
					NdRomQueryResultItemImpl[] newItems = new NdRomQueryResultItemImpl[oldItems.length +
						(rescount - 1)];

					// With no old items there is nothing to copy, and only the new entries fill
					// the array.
					if (oldItems.length > 0)
					{
						System.arraycopy(oldItems, 0, newItems, 0, oldItems.length);
					};

					for (int i = 0; i < (rescount - 1); i++)
					{
						newItems[oldItems.length + i] = new NdRomQueryResultItemImpl(resultObjs.get(i));
					};

					resultSet.setResults(newItems);
				};

				//
				// ----- Set last object to be reported.
				//

				resultSet.addResultObj(resultObjs.get(rescount - 1));
			};
		};

		public void onQuerySessionEvent(NdRomQuerySessionEvent event)
		{
			int type = event.getEventType();

			// Any of these three event types stops verification at its next status update.
			if ((type == 3) ||
					(type == 5) ||
					(type == 4))
			{
				stopped = true;
			};
		};
	};
};
