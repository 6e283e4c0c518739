package com.quarilix.template.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the bean model exporter's command line as its main does, without the exit.
 */
public class NdInnovatorModelExporterUtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String[] run(String[] args)
    {
        PrintStream savedOut = System.out;
        PrintStream savedErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        int code;
        try
        {
            code = new NdInnovatorModelExporterUtil(args).doExecute();
        }
        finally
        {
            System.setOut(savedOut);
            System.setErr(savedErr);
        }
        return new String[] { Integer.toString(code), out.toString(), err.toString() };
    }

    @Test
    public void exportStopsAtTheLicenceCheck() throws Exception
    {
        String[] result = run(new String[] {
            "-template", "customer",
            // the web application's example repository: template customer, instance alice
            "-location", "002_quarilix/src/main/webapp/WEB-INF/repository",
            "-dir", folder.newFolder("out").getPath(),
            "-package", "com.example.beans" });
        assertEquals("1", result[0]);
        assertTrue(result[2], result[2].contains("No licence for feature"));
    }

    @Test
    public void templateArgumentIsRequired() throws Exception
    {
        String[] result = run(new String[] { "-location", folder.newFolder("repository").getPath() });
        assertEquals("1", result[0]);
        assertTrue(result[1], result[1].contains("-template"));
    }
}
