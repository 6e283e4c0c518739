/*
 * Runs the static verifier over a rules project and streams each anomaly it reports into the
 * result set of a query session. Callers can tune the lazily created verifier's anomalies and
 * boolean parameters, and can narrow the run to functionals added by name. In runQuery an inner
 * listener is attached to both the verifier and the session, so anomalies become results and
 * certain session events flag it as cancelled. The listener is removed in a finally block once
 * verification returns or throws. Sessions are resolved from the current session, then the
 * context, then the superclass, and are kept as the current session.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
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
import com.quarilix.verifier.NdBooleanParameter;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStaticVerifierListener;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * NdRomJavaQuery that performs static verification on a rules project,
 * or only on selected functionals within it.
 */
public class NdPromJavaVerificationQuery extends NdRomJavaQuery {
    /**
     * Created on first use by getVerifier and then reused, so anomaly and parameter settings carry
     * over to every later run of this query.
     */
    private NdStaticVerifierImpl verifier;
    /**
     * Functionals to limit verification to; entries are only ever added, so they build up over the
     * life of this object.
     */
    private Set functionals = new HashSet();

    public NdPromJavaVerificationQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setCategory("Verification");
    }

    public void setAnomalyEnabled(String anomalyName, boolean enableAnomaly) {
        getVerifier().setAnomalyEnabled(anomalyName, enableAnomaly);
    }

    public boolean isAnomalyEnabled(String anomalyName) {
        return getVerifier().isAnomalyEnabled(anomalyName);
    }

    /**
     * Changes only the first supported parameter whose name matches and that is a boolean
     * parameter; an unknown name or a non-boolean match is silently ignored.
     */
    public void setParameterEnabled(String paramName, boolean enabled) {
        NdStaticVerifierParameter[] params = getVerifier().getSupportedParameters();
        for (int i = 0; i < params.length; i++) {
            NdStaticVerifierParameter param = params[i];
            if (param.getName().equals(paramName) && (param instanceof NdBooleanParameter)) {
                ((NdBooleanParameter) param).setValue(enabled);
                break;
            }
        }
    }

    /**
     * Looks up an element by its full name and adds it to the set of functionals to verify
     */
    public void addFunctional(NdPromQueryContext queryContext, String fullFunctionalName) throws NdRomQueryException {
        // A null name is a no-op rather than an error.
        if (fullFunctionalName == null) {
            return;
        }
        // Whatever the lookup returns within the context's scope is stored; because the field is a
        // set, adding the same element twice keeps one entry.
        Object functional = queryContext.getLookup().lookupElement(fullFunctionalName, queryContext.getScope());
        functionals.add(functional);
    }

    protected boolean isScopeApplicable(Object queryResult) {
        return (queryResult instanceof NdPromProject)
                || (queryResult instanceof NdPromSrlFunctional)
                || (queryResult instanceof NdPromFlowFlow);
    }

    public void runQuery(NdRomQuerySession session) throws NdRomQueryException {
        Object scope = session.getQueryExecContext().getQueryContext().getScope();
        NdRomQueryResultSet resultSet = session.getResultSet();
        // Declares verification messages as the result type only when the result set is the known
        // implementation; other result sets are left as they are.
        if (resultSet instanceof NdRomQueryResultSetImpl) {
            ((NdRomQueryResultSetImpl) resultSet).setResultType(NdVerificationMessage.class);
        }
        NdStaticVerifierImpl verifier = getVerifier();
        SessionVerificationListener listener = new SessionVerificationListener(session);
        // Registration is inside the try so the finally always detaches the listener from the
        // shared verifier and the session, keeping later runs from also feeding this session.
        try {
            session.addSessionListener(listener);
            verifier.addListener(listener);
            // A non-empty functional set restricts the run to those elements; otherwise the whole
            // scope is verified.
            if (functionals.size() > 0) {
                verifier.verify((NdPromRulesProject) scope, functionals);
            } else {
                verifier.verify((NdPromRulesProject) scope);
            }
        }
        finally {
            verifier.removeListener(listener);
            session.removeSessionListener(listener);
        }
    }

    /**
     * Prefers this query's current session, then one held by a session-managing context, and only
     * then asks the superclass for one; the result becomes the current session.
     */
    public NdRomQuerySession getQuerySession(NdRomQueryContext queryContext) throws NdRomQueryException {
        NdRomQuerySession session = getCurrentSession();
        if (session == null && queryContext instanceof NdRomQuerySessionManagingContext) {
            session = ((NdRomQuerySessionManagingContext) queryContext).getCurrentQuerySession();
        }
        if (session == null) {
            session = super.getQuerySession(queryContext);
        }
        setCurrentSession(session);
        return session;
    }

    public void executeDirectly(NdRomQueryContext queryContext) throws NdRomQueryException {
        runQuery(getQuerySession(queryContext));
    }

    private NdStaticVerifierImpl getVerifier() {
        if (this.verifier == null) {
            this.verifier = new NdStaticVerifierImpl();
        }
        return this.verifier;
    }

    public boolean isCaching() {
        return false;  //Never caches the query.
    }


    /**
     * Bridges verifier callbacks to one session: anomalies go into its result set, and session
     * events can set the cancelled flag.
     */
    private class SessionVerificationListener implements NdStaticVerifierListener, NdRomQuerySessionListener {
        private final NdRomQuerySession session;
        private boolean cancelled;

        SessionVerificationListener(NdRomQuerySession session) {
            this.session = session;
            cancelled = false;
        }

        /**
         * Reports true until the cancelled flag is set, then false.
         */
        public boolean statusUpdated(NdVerificationStatusMessage status) {
            return !cancelled;
        }

        public void anomalyDetected(NdVerificationMessage message) {
            session.getResultSet().addResultObj(message);
        }

        /**
         * For more than one message, rebuilds the result array as previous items plus all messages
         * but the last, then appends the last through addResultObj. Example: 2 existing results
         * and 3 messages give a 4-slot array, after which the third message is added as a fifth
         * result.
         */
        public void anomalyBlockDetected(NdVerificationMessage[] messages) {
            NdRomQueryResultSet resultSet = session.getResultSet();
            if (messages.length > 1) {
                NdRomQueryResultItem[] previous = resultSet.getResults();
                NdRomQueryResultItemImpl[] resultItems = new NdRomQueryResultItemImpl[previous.length + messages.length - 1];
                if (previous.length > 0) {
                    System.arraycopy(previous, 0, resultItems, 0, previous.length);
                }
                for (int i = 0; i < messages.length - 1; i++) {
                    resultItems[previous.length + i] = new NdRomQueryResultItemImpl(messages[i]);
                }
                session.getResultSet().setResults(resultItems);
            }
            session.getResultSet().addResultObj(messages[messages.length - 1]);
        }

        /**
         * Only the three event types tested below set the flag; any other type leaves it
         * unchanged.
         */
        public void onQuerySessionEvent(NdRomQuerySessionEvent event) {
            int type = event.getEventType();
            // these session events make the verifier stop on its next status update
            if (type == 3
                    || type == 5
                    || type == 4
                    ) {
                this.cancelled = true;
            }
        }
    }
}
