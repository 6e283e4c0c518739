/*
 * Runs one SRL query through a rule agent and connects the agent's events to query session events
 * and the result set. The constructor calls initialize, which does nothing once a cancel has been
 * requested. Otherwise it stores the query's creation exceptions or obtains a rule agent for the
 * SRL, and registers a listener that sets an execution status when executeQuery reports code 14.
 * Events from other sessions of types 3 and 5 are passed on with this session as the source. Build
 * exceptions are kept in a vector and, through storeException, also added to the result set.
 */
package com.quarilix.template.repository.query.srl;

import com.quarilix.engines.rules.NdErrorEvent;
import com.quarilix.engines.rules.NdErrorListener;
import com.quarilix.engines.rules.NdFunctionalItemEvent;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.FunctionalItemListener;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.query.NdRomAbstractQuerySession;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryExecContext;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.NdRomQuerySessionEvent;
import com.quarilix.template.repository.query.NdRomQuerySessionListener;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

public class NdPromSrlQuerySession extends NdRomAbstractQuerySession
        implements NdRomQuerySessionListener, NdPromProjectErrorListener {

    private NdRuleAgent ruleAgent;
    /**
     * Guarded by synchronizing on the vector itself; getBuildExceptions returns a copied snapshot.
     */
    private Vector buildExceptions = new Vector();

    public NdPromSrlQuerySession(NdRomQuery query,
            NdRomQueryExecContext context) {

        super(query, context);
        initialize();
    }

    /**
     * Each exception goes both to the local list and to the result set, which must be a
     * NdRomQueryResultSetImpl.
     */
    private synchronized void storeException(Exception exception) {
        synchronized (buildExceptions) {
            buildExceptions.addElement(exception);
            ((NdRomQueryResultSetImpl) getResultSet()).addException(exception);
        }
    }

    private synchronized void storeExceptions(Vector exceptions) {
        synchronized (buildExceptions) {
            Enumeration enumeration = exceptions.elements();

            while (enumeration.hasMoreElements()) {
                Object item = enumeration.nextElement();

                // Items that are not Exception instances are skipped without notice.
                if (item instanceof Exception) {
                    storeException((Exception) item);
                }
            }
        }
    }

    protected void initialize() {
        if (!getQueryExecContext().isCancelRequested()) {
            NdPromSrlQueryWrapper query =
                    (NdPromSrlQueryWrapper) getQuery();

            // Creation exceptions take precedence: when any exist, they are stored and no rule
            // agent is requested.
            if (query.getQueryCreationExceptions().size() == 0) {
                String srl = query.getSrl();

                if (srl != null) {
                    try {
                        NdRomDefaultQueryManager queryManager =
                                (NdRomDefaultQueryManager) query.getQueryManager();
                        ruleAgent = queryManager.getRuleAgent(srl, this);
                    } catch (Exception e) {
                        storeException(e);
                    }
                } else {
                    // With an empty creation exception list this stores nothing, so a null SRL
                    // leaves no agent and no error.
                    storeExceptions(query.getQueryCreationExceptions());
                }
            } else {
                storeExceptions(query.getQueryCreationExceptions());
            }

            if (ruleAgent != null) {
                // One handler serves both listener kinds; its errorEvent does nothing.
                ExecuteQueryListener handler =
                        new ExecuteQueryListener(this);

                ruleAgent.addNdErrorListener(handler);
                ruleAgent.addFunctionalItemListener(handler);
            }
        }
    }

    protected void notifySessionEventForThisSession(
            EventObject source, int eventType) {

        notifySessionEvent(new NdRomQuerySessionEvent(this, source, eventType));
    }

    public boolean isActive() {
        return ruleAgent != null && ruleAgent.isRunning();
    }

    public NdRuleAgent getRuleAgent() {
        return ruleAgent;
    }

    public Exception[] getBuildExceptions() {
        Object exceptions = null;

        synchronized (buildExceptions) {
            exceptions = new Exception[buildExceptions.size()];
            buildExceptions.copyInto((Exception[]) exceptions);
        }

        return (Exception[]) exceptions;
    }

    public boolean isCancelled() {
        return getQueryExecContext().isCancelRequested();
    }

    public void cancel() throws NdRomQueryException {
        // The flag makes repeated calls no-ops, so the exit request and event type 4 are sent
        // once.
        if (!this.getQueryExecContext().isCancelRequested()) {
            getQueryExecContext().setCancelRequested(true);

            if (isActive()) {
                ruleAgent.getRulesServiceScriptContext().requestExit();
            }

            NdRomQuerySessionEvent sessionEvent =
                    new NdRomQuerySessionEvent(this, 4);
            notifySessionEvent(sessionEvent);
        }
    }

    public void projectErrorOcurred(NdPromProjectErrorEvent event) {
        // Unlike storeException, this adds the error only to the local list, not to the result
        // set, and without taking its lock.
        buildExceptions.addElement(event.getError());
    }

    public void onQuerySessionEvent(NdRomQuerySessionEvent event) {
        int eventType = event.getEventType();
        NdRomQueryException exception = event.getException();
        NdRomQueryResultSet resultSet = getResultSet();

        // Only event types 3 and 5 are forwarded; the others are ignored.
        if (eventType == 3 || eventType == 5) {
            NdRomQuerySessionEvent sessionEvent =
                    new NdRomQuerySessionEvent(this, event, eventType, exception);
            notifySessionEvent(sessionEvent);

            // An exception of type 1 is still forwarded in the event but is not added to the
            // result set.
            if (exception != null && exception.getType() != 1) {
                ((NdRomQueryResultSetImpl) resultSet).addException(exception);
            }

            if (eventType == 3) {
                resultSet.setExecutionStatus(4);
            }
        }
    }

    static class ExecuteQueryListener
            implements NdErrorListener, FunctionalItemListener {

        private NdPromSrlQuerySession session;

        public ExecuteQueryListener(NdPromSrlQuerySession session) {
            this.session = session;
        }

        public void errorEvent(NdErrorEvent event) {
        }

        public void functionalItemEvent(NdFunctionalItemEvent event) {
            // The name must equal "executeQuery" exactly, and only event code 14 changes the
            // status.
            if (event.getFunctionalItem().getName().equals("executeQuery")) {
                switch (event.getEventCode()) {
                    case 14: {
                        session.getResultSet().setExecutionStatus(2);
                        session.notifySessionEventForThisSession(event, 0);
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }
}
