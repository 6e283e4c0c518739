/*
 * Queues ten thousand asynchronous report runs, each with a generator that does no work, then
 * polls every run's session until it reads finished or a shared deadline passes. It counts the
 * sessions still unfinished after that. Each report is configured with the asynchronous flag
 * before finish is called on it.
 */
package com.quarilix.template.repository.reports;

import static org.junit.Assert.assertEquals;

import com.quarilix.util.NdHashMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Asynchronous report runs: the session of each report that is done reads finished, however soon
 * its worker ends after the request was queued.
 */
public class NdReportDetailsTest
{
    /**
     * The smallest concrete report: its estimated size is one and its generator returns an empty
     * map, so a run ends almost as soon as its worker starts.
     */
    private static class EmptyReport extends NdReportDetails
    {
        protected int getEstimatedSize() { return 1; }
        protected String getTaskDescription() { return "empty"; }
        protected Object getReportContextObject() { return this; }
        protected NdReportGenerator createReportGenerator()
        {
            return new NdReportGenerator()
            {
                public NdHashMap generateReport(NdReportDetails details) { return new NdHashMap(); }
            };
        }
    }

    @Test
    public void asynchronousReportsEndFinished() throws Exception
    {
        List<EmptyReport> reports = new ArrayList<>();
        for (int i = 0; i < 10000; i++)
        {
            EmptyReport report = new EmptyReport();
            NdReportConfig config = new NdReportConfig();
            config.setProperty(NdReportConstants.CONF_ASYNCHRONOUS, true);
            report.configure(config);
            report.finish();
            reports.add(report);
        }
        int running = 0;
        // All reports share one deadline rather than getting two seconds each, so the whole
        // polling loop ends after about two seconds.
        long end = System.currentTimeMillis() + 2000;
        for (EmptyReport report : reports)
        {
            while (report.getSession().getState() != NdReportSession.STATE_FINISHED && System.currentTimeMillis() < end)
            {
                Thread.sleep(1);
            }
            if (report.getSession().getState() != NdReportSession.STATE_FINISHED)
            {
                running++;
            }
        }
        assertEquals("sessions left running", 0, running);
    }
}
