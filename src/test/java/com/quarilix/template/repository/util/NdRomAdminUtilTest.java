/*
 * Launches the old ROM admin entry point in a child JVM that uses the test's own Java home and
 * class path, and captures its exit status and combined output. It is run twice: once with a
 * properties file asking for a file repository, and once with no arguments. runProcess returns a
 * two-element array with the status text first and the output second, and both runs are checked
 * against the same expectations.
 */
package com.quarilix.template.repository.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The older ROM admin tool, run as its own process since it ends with System.exit: whatever the
 * properties file asks for, it prints that it was replaced by the admin command tool and exits
 * with status 0 without touching a repository.
 */
public class NdRomAdminUtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String[] runProcess(String... args) throws Exception
    {
        // The four fixed slots are the java binary, -cp, the class path and the main class name;
        // the caller's arguments are copied in from index 4.
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = NdRomAdminUtil.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Standard error is merged into standard output, so one read gets all the text. That read
        // runs to end of stream before waitFor, so the child never stalls on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(process.waitFor()), output};
    }

    @Test
    public void printsThatItWasReplaced() throws Exception
    {
        File repo = new File(folder.getRoot(), "repo");
        File props = folder.newFile("create.properties");
        // Backslashes become slashes because a backslash starts an escape in the properties
        // format. ISO-8859-1 is the byte encoding that format is read in.
        Files.write(props.toPath(), ("action=createRepository\nrepositoryType=file\nfileRepositoryFolder="
            + repo.getPath().replace('\\', '/') + "\n").getBytes(StandardCharsets.ISO_8859_1));

        String[] result = runProcess(props.getPath());
        assertEquals("0", result[0]);
        assertTrue(result[1], result[1].contains("This utility has been replaced"));
        assertTrue(result[1], result[1].contains("com.quarilix.template.repository.admin.NdRomAdminUtil -Help"));
        // The folder named in the file must still not exist, which shows the action was never
        // carried out.
        assertFalse(repo.exists());

        // With no arguments at all the tool still prints the notice and exits with 0.
        String[] noFile = runProcess();
        assertEquals("0", noFile[0]);
        assertTrue(noFile[1], noFile[1].contains("This utility has been replaced"));
    }
}
