/*
 * Runs the deployment XML schema generator's main with different argument lists and checks what it
 * throws or prints to standard error. A helper captures standard error around one run. A last test
 * checks that a schema generator reused through a second initialize and terminate produces the
 * same text as the first time.
 */
package com.quarilix.template.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.util.TypeIdException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the schema generator's main as from the command line.
 */
public class NdDeploymentXmlSchemaGeneratorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Swaps System.err for a buffer while the runnable runs and returns what was written; the
     * original stream is restored even if the runnable throws.
     */
    private static String errorOutputOf(Runnable run)
    {
        PrintStream saved = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try
        {
            run.run();
        }
        finally
        {
            System.setErr(saved);
        }
        return out.toString();
    }

    @Test
    public void instanceSchemaRunStopsAtTheLicenceCheck() throws Exception
    {
        // The web application's example repository holds template customer and its instance alice.
        String repository = "002_quarilix/src/main/webapp/WEB-INF/repository";
        // With both an instance and a repository location given, main gets past argument checking
        // and the licence check throws TypeIdException.
        assertThrows(TypeIdException.class, () -> NdDeploymentXmlSchemaGenerator.main(new String[] {
            "-instance", "/instances/alice",
            "-com.quarilix.repository.file.baselocation", repository }));
    }

    @Test
    public void locationIsRequired()
    {
        String output = errorOutputOf(() -> {
            try
            {
                // Only the repository base location is set and no instance, so main should report
                // a missing location.
                NdDeploymentXmlSchemaGenerator.main(new String[] { "-com.quarilix.repository.file.baselocation", "x" });
            }
            catch (Exception e)
            {
                // Runnable cannot throw checked exceptions, so any exception from main is wrapped;
                // an exception would fail the test before the output check.
                throw new RuntimeException(e);
            }
        });
        assertTrue(output, output.contains("Missing Location"));
    }

    @Test
    public void argumentWithoutDashIsRefused()
    {
        String output = errorOutputOf(() -> {
            try
            {
                // The argument has no leading dash, and the refusal printed should quote it.
                NdDeploymentXmlSchemaGenerator.main(new String[] { "instance" });
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        assertTrue(output, output.contains("instance"));
    }

    @Test
    public void reusedGeneratorHoldsOneSchema()
    {
        NdXmlSchemaGenerator generator = new NdXmlSchemaGenerator();
        generator.initialize();
        generator.terminate();
        String first = generator.getGeneratedText();
        generator.initialize();
        generator.terminate();
        // Equal text after the second cycle shows that initialize starts a fresh schema instead of
        // appending to the one from the first run.
        assertEquals(first, generator.getGeneratedText());
    }
}
