/*
 * Launches NdTagLibInstaller's main in a child JVM whose working directory is a fake container
 * folder, passing a source folder that holds taglib.tld and web.xml. It then checks the exit
 * status and what lands in each web application's WEB-INF. The last test has nothing to do with
 * the installer. It runs a subclass of NdBaseJavaCompiler whose compile writes a large burst to
 * standard error through runCommand, and checks that all of it reaches the message stream and that
 * the call returns.
 */
package com.quarilix.template.taglib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the installer as its main is run, in the folder of a container whose server.xml names the
 * web applications. The installer reads conf/server.xml relative to the working directory, so it
 * runs in a process started in a temporary folder.
 */
public class NdTagLibInstallerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int runInstaller(File workingDirectory, File source) throws Exception
    {
        // The child uses the same Java home and class path as the test JVM.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            NdTagLibInstaller.class.getName(), source.getPath())
            .directory(workingDirectory).redirectErrorStream(true).start();
        // The output is read and dropped before waitFor so the child cannot block on a full pipe.
        process.getInputStream().readAllBytes();
        return process.waitFor();
    }

    private File sourceDirectory() throws IOException
    {
        File source = folder.newFolder("source");
        write(new File(source, "taglib.tld"), "<taglib/>");
        write(new File(source, "web.xml"), "<web-app/>");
        return source;
    }

    private static void write(File file, String text) throws IOException
    {
        // Creates missing parent folders such as conf and WEB-INF before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void installsIntoEachContextOfServerXml() throws Exception
    {
        File container = folder.newFolder("container");
        // Three contexts cover three cases: a exists and is empty, b already has its own web.xml,
        // and c points at a folder that does not exist.
        write(new File(container, "conf/server.xml"),
            "<Server><Service><Engine><Host>"
            + "<Context path='/a' docBase='webapps/a'/>"
            + "<Context path='/b' docBase='webapps/b'/>"
            + "<Context path='/c' docBase='webapps/missing'/>"
            + "</Host></Engine></Service></Server>");
        new File(container, "webapps/a").mkdirs();
        write(new File(container, "webapps/b/WEB-INF/web.xml"), "<web-app>own</web-app>");

        // The run succeeds with status 0 even though one doc base is missing.
        assertEquals(0, runInstaller(container, sourceDirectory()));

        assertTrue(new File(container, "webapps/a/WEB-INF/taglib.tld").isFile());
        assertTrue(new File(container, "webapps/a/WEB-INF/web.xml").isFile());
        assertTrue(new File(container, "webapps/b/WEB-INF/taglib.tld").isFile());
        // An existing web.xml is kept, and a doc base that does not exist gets nothing.
        assertEquals("<web-app>own</web-app>", new String(
            Files.readAllBytes(new File(container, "webapps/b/WEB-INF/web.xml").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(container, "webapps/missing").exists());
    }

    @Test
    public void failsWithoutServerXml() throws Exception
    {
        File container = folder.newFolder("empty");
        // A container folder with no conf/server.xml makes the installer exit with a non-zero
        // status.
        assertNotEquals(0, runInstaller(container, sourceDirectory()));
    }

    /**
     * The timeout turns a blocked pipe into a failed test instead of a hang.
     */
    @Test(timeout = 60000)
    public void compilerWithLongOutputIsNotBlocked() throws Exception
    {
        // a compiler that reports more than a pipe holds
        NdBaseJavaCompiler compiler = new NdBaseJavaCompiler()
        {
            public boolean compile(String path)
            {
                // This needs sh, yes and head on the host. It writes 20000 lines of "warning" plus
                // a newline to standard error.
                return runCommand(new String[] { "sh", "-c", "yes warning | head -n 20000 >&2" });
            }
        };
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        compiler.setMsgOutput(messages);
        assertTrue(compiler.compile("A.java"));
        // 20000 lines of 8 bytes each come to 160000, so every byte reached the message stream.
        assertEquals(160000, messages.size());
    }
}
