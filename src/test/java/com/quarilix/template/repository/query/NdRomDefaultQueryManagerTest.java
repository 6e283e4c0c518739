/*
 * Connects a file repository in a temporary folder through NdRomFileRepositoryTestSupport and
 * checks the connection's query manager. Its query handler thread is tested across a disconnect.
 * One test runs a query whose listener holds up the start event, then disconnects and expects the
 * thread to have ended with both events recorded. Another expects a new, live handler thread after
 * a disconnect. Two more tests check that comparing an integer constant with a string constant
 * evaluates to false, and that an entity query whose target is not an entity type finds nothing.
 */
package com.quarilix.template.repository.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.query.java.NdPromJavaEntityQuery;
import com.quarilix.template.repository.query.checker.analysis.NdPromConstBinaryExprParser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The query manager of a file repository connection: disconnecting stops its query handling
 * thread and waits until a query running on it has ended.
 */
public class NdRomDefaultQueryManagerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes the folder "repo" again, and TemporaryFolder.newFolder throws when that name
     * already exists, so a test may call this only once.
     */
    private NdRomConnectionManager connectedManager() throws Exception
    {
        File repo = folder.newFolder("repo");
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(repo, "u1");
        return manager;
    }

    @Test
    public void disconnectWaitsForTheRunningQuery() throws Exception
    {
        NdRomConnectionManager manager = connectedManager();
        NdRomQueryManager queryManager = manager.getConnectionContext().getQueryManager();
        NdRomQuery query = queryManager.getQueries()[0];
        NdRomDefaultQueryContext context = new NdRomDefaultQueryContext(queryManager, null, null);
        context.setExecutionType(1);
        // StringBuffer is synchronized; events are appended on the handler thread and read on the
        // test thread after the disconnect.
        final StringBuffer events = new StringBuffer();
        query.getQuerySession(context).addSessionListener(new NdRomQuerySessionListener() {
            public void onQuerySessionEvent(NdRomQuerySessionEvent event) {
                // The query is still running while its start is being handled.
                if (event.getEventType() == 0) {
                    try {
                        // The sleep keeps the handler thread inside the start event for 500 ms, so
                        // the disconnect below comes while the query is still running; an
                        // interrupt is swallowed so the event is still appended.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {
                    }
                }
                // Each event appends its type number, so a length of 2 counts two one-digit event
                // types.
                events.append(event.getEventType());
            }
        });
        query.execute(context);
        Thread thread = queryManager.getQueryHandlerThread();

        // When disconnect returns, the thread has ended and both events are there, which holds
        // only if disconnect waited for the query.
        manager.disconnect();
        assertFalse(thread.isAlive());
        assertEquals(2, events.length());
    }

    @Test
    public void queryThreadStartsAgainAfterADisconnect() throws Exception
    {
        NdRomConnectionManager manager = connectedManager();
        NdRomQueryManager queryManager = manager.getConnectionContext().getQueryManager();
        // The first thread is read before the disconnect, so the check below is on the old thread,
        // not on one made afterwards.
        Thread first = queryManager.getQueryHandlerThread();
        manager.disconnect();
        assertFalse(first.isAlive());

        // The same query manager hands out a new, running thread after the disconnect; nothing
        // disconnects it again, so it is stopped by hand at the end.
        NdAsyncRequestHandlerThread second = queryManager.getQueryHandlerThread();
        assertTrue(second.isAlive());
        second.stopRunning();
    }

    @Test
    public void numberEqualToStringIsAConstantFalse()
    {
        // The children are const-integer "1", eq and const-string "1": the same digits under
        // different constant types, and the premise evaluates to Boolean.FALSE.
        NdNamedContent comparison = new NdNamedContent("comparison");
        NdNamedContent one = new NdNamedContent("const-integer");
        one.addElement(new NdText("1"));
        NdNamedContent text = new NdNamedContent("const-string");
        text.addElement(new NdText("1"));
        comparison.addElement(one);
        comparison.addElement(new NdNamedContent("eq"));
        comparison.addElement(text);

        assertEquals(Boolean.FALSE,
            new NdPromConstBinaryExprParser().evaluatePremise(SrlNodeFactory.createExpression(comparison, null)));
    }

    @Test
    public void entityQueryWithATargetThatIsNoEntityTypeFindsNothing() throws Exception
    {
        NdRomConnectionManager manager = connectedManager();
        try {
            NdRomQueryManager queryManager = manager.getConnectionContext().getQueryManager();
            NdPromJavaEntityQuery query = new NdPromJavaEntityQuery(queryManager);
            // The context takes the target before the scope: target "rule", no scope.
            NdRomQuerySession session = query.getQuerySession(
                new NdPromDefaultQueryContext(queryManager, "rule", null));

            query.runQuery(session);

            // The finally disconnects even when the assertion fails, so the handler thread of this
            // connection is stopped in either case.
            assertEquals(0, session.getResultSet().getResults().length);
        }
        finally {
            manager.disconnect();
        }
    }
}
