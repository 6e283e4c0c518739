/*
 * Checks that NdTemplateRepositoryQueryFactory, called from two threads at once, builds each query
 * with the config of its own call. The factory is given the name of the nested Query class and
 * builds it with the config as the constructor argument. The two static latches order the calls:
 * the first Query built counts firstStarted down and then waits up to 300 ms on secondDone, so the
 * second newQueries call runs while the first is still inside the constructor.
 */
package com.quarilix.template.repository.query;

import static org.junit.Assert.assertSame;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The query factory of the older repository API builds each query with its config in front of
 * the configured constructor arguments.
 */
public class NdTemplateRepositoryQueryFactoryTest
{
    /**
     * Static and never reset: once firstStarted is down, every later Query skips the wait.
     */
    static final CountDownLatch firstStarted = new CountDownLatch(1);
    static final CountDownLatch secondDone = new CountDownLatch(1);

    public static class Query implements NdTemplateRepositoryQuery
    {
        final NdTemplateRepositoryQueryConfig config;

        public Query(NdTemplateRepositoryQueryConfig config) throws InterruptedException
        {
            this.config = config;
            if (firstStarted.getCount() > 0) {
                // The first query takes a while to build; a second request comes meanwhile.
                firstStarted.countDown();
                // The wait is timed, so the first thread goes on after 300 ms even if the second
                // call cannot finish until the first one ends.
                secondDone.await(300, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * The remaining methods only satisfy the interface; the test reads config alone.
         */
        public String getName() { return null; }
        public String getShortDescription() { return null; }
        public String getDescription() { return null; }
        public String getCategory() { return null; }
        public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) { return false; }
        public NdTemplateRepositoryQuerySession createSession(NdTemplateRepositoryQueryExecutionContext context) { return null; }
    }

    @Test
    public void twoThreadsEachGetAQueryOfTheirOwnConfig() throws Exception
    {
        final NdTemplateRepositoryQueryFactory factory = new NdTemplateRepositoryQueryFactory();
        factory.setJavaName(Query.class.getName());
        final NdTemplateRepositoryQueryConfig first = new NdTemplateRepositoryQueryConfig() {};
        NdTemplateRepositoryQueryConfig second = new NdTemplateRepositoryQueryConfig() {};
        Thread thread = new Thread() {
            public void run() {
                factory.newQueries(first);
            }
        };
        thread.start();
        // Waits until the first thread is inside the constructor before making the second call.
        firstStarted.await(5, TimeUnit.SECONDS);

        NdTemplateRepositoryQuery query = factory.newQueries(second)[0];
        secondDone.countDown();
        thread.join();
        // Passes only if the query built on this thread holds the config passed on this thread,
        // and not the one from the call still waiting in the other thread.
        assertSame(second, ((Query) query).config);
    }
}
