/*
 * Runs NdReportGenerationLauncher.main against a file repository made in a temporary folder.
 * connectionFileWithProject creates the directory Projects with the item Loans, disconnects, and
 * writes a FileRepositoryConnection file that names the folder and user; main gets its path after
 * -c. The first test captures standard error to see that a location without a project is reported,
 * then expects the report of Loans to throw TypeIdException for want of a licence. The second test
 * starts the launcher in a child JVM with -l lacking its value and expects exit code 2 and the
 * usage text.
 */
package com.quarilix.template.repository.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.TypeIdException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The static report launcher on a project of a file repository named by a connection file: a
 * project location that holds no project is reported, and the report of the project stops when
 * the project is opened, at the licence check.
 */
public class NdReportGenerationLauncherTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String connectionFileWithProject() throws Exception
    {
        File repo = folder.newFolder("repo");
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(repo, "u1");
        NdRomConnectionContext context = manager.getConnectionContext();
        ((NdRomMutableDirectory) ((NdRomMutableDirectory) context.getRoot()).createDirectory("Projects", true))
            .createItem("Loans", "", RepositoryEntryUtil.createSchemaAttributes(context, 51, 0, 1, 2), false);
        // The setup connection is closed before main connects on its own through the connection
        // file.
        manager.disconnect();
        File connection = new File(folder.getRoot(), "repo.xml");
        Files.write(connection.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FileRepositoryConnection Name=\"repo\""
            + " RepositoryFolder=\"" + repo.getPath() + "\" User=\"u1\" Password=\"p\"/>\n").getBytes(StandardCharsets.UTF_8));
        return connection.getPath();
    }

    @Test
    public void reportOfAFileRepositoryProject() throws Exception
    {
        // Set before main touches AWT, so the report runs without a display; the property stays
        // set for the rest of the JVM.
        System.setProperty("java.awt.headless", "true");
        String connection = connectionFileWithProject();
        String output = new File(folder.getRoot(), "report").getPath();

        // System.err is restored in finally, so output after main is not lost to the buffer even
        // when main throws.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try
        {
            // The project location is the positional argument between the -c value and -l.
            NdReportGenerationLauncher.main(new String[] {"-c", connection, "/Projects/Missing", "-l", output});
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(buffer.toString(), buffer.toString().contains("Is not a valid project location: /Projects/Missing"));

        // This call is not captured: the licence refusal comes out of main as an exception instead
        // of being printed.
        TypeIdException refusal = assertThrows(TypeIdException.class,
            () -> NdReportGenerationLauncher.main(new String[] {"-c", connection, "/Projects/Loans", "-l", output}));
        assertTrue(refusal.getMessage(), refusal.getMessage().startsWith("No licence for feature"));
    }

    @Test
    public void flagWithoutValueShowsUsage() throws Exception
    {
        // A child JVM lets main end the process with its own exit code, which waitFor then
        // returns.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), NdReportGenerationLauncher.class.getName(), "-c", "repo.xml", "/Projects/Loans", "-l")
            .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe; with
        // redirectErrorStream the usage text is found whether it went to output or error.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 2, process.waitFor());
        assertTrue(output, output.startsWith("Usage: NdReportGenerationLauncher"));
    }
}
