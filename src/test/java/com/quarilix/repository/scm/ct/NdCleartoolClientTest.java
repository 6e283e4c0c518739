/*
 * Tests the command-line versioning back end. Two tests run Job in a child JVM whose PATH starts
 * with a folder holding the test's cleartool script, capture its combined output and look for the
 * lines Job prints; Job prints a failure line and stops when repository or workspace creation
 * throws. The third test runs in process: it wires an interactive client whose tool runs cat,
 * opens a version manager over a file workspace, checks that exactly one live cat child exists,
 * then closes the connection and waits for that child to exit.
 */
package com.quarilix.repository.scm.ct;

import static org.junit.Assert.assertTrue;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryAdmin;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.scm.NdCmdScmWorkspaceVersionManager;
import com.quarilix.repository.scm.NdDefScmCommandClient;
import com.quarilix.repository.scm.NdDefScmCommandTool;
import com.quarilix.repository.scm.NdFileScmVersionSystemAdmin;
import com.quarilix.repository.scm.NdFileScmVersioningSystemVersionManager;
import com.quarilix.repository.scm.NdScmCommandTool;
import com.quarilix.repository.scm.NdScmInteractiveCommandTool;
import com.quarilix.repository.scm.NdScmServerConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line back end with the cleartool client, run against the small cleartool of the test
 * resources. The client runs "cleartool" from the PATH, which a JVM takes from its own start, so the
 * job runs in a JVM started with the test's cleartool first on the PATH.
 */
public class NdCleartoolClientTest {

    /**
     * Holds the view, the bin folder with the script, the vob path and repository folders; deleted
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void itemIsVersionedThroughTheCommandLineTool() throws Exception {
        // The view folder exists, so Job can create the "rules" repository inside it; the expected
        // lines give the exact status and lock values Job prints after each step.
        String output = runJob(folder.newFolder("view").getPath());
        assertTrue(output, output.contains("created workspace"));
        assertTrue(output, output.contains("status before checkin 1"));
        assertTrue(output, output.contains("after checkin status 5 lock 1"));
        assertTrue(output, output.contains("after checkout lock 2"));
        assertTrue(output, output.contains("after second checkin lock 1"));
    }

    @Test
    public void workspaceFolderMustExist() throws Exception {
        // The view folder is never created, so workspace creation fails and Job prints the failure
        // message, which must include NoWorkspaceDirectory.
        String output = runJob(new File(folder.getRoot(), "missing").getPath());
        assertTrue(output, output.contains("failed: NoWorkspaceDirectory"));
    }

    @Test
    public void closingTheConnectionEndsAnInteractiveToolsProcess() throws Exception {
        // A bare server connection with only a repository name and the provider class,
        // InteractiveClient; it has no workspace folder and no user.
        NdScmServerConnection scm = new NdScmServerConnection();
        scm.setRepositoryName("rules");
        scm.setScmProvider(InteractiveClient.class.getName());
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(scm);
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(folder.newFolder("rules").getPath());
        // The repository is created with this versioning config before a version manager is built
        // over a workspace on the same folder.
        new NdFileRepositoryAdmin().createWorkspace(connection, config);
        NdCmdScmWorkspaceVersionManager manager = new NdCmdScmWorkspaceVersionManager(NdRepositoryFactory.newWorkspace(connection));

        // The cat child must be running once the connection opens.
        manager.openConnection(scm);
        // Direct children of this JVM whose command ends in /cat; an unknown command counts as
        // empty. Exactly one must be alive, so any other cat child of the test JVM would break the
        // count.
        List<ProcessHandle> started = ProcessHandle.current().children()
            .filter(p -> p.info().command().orElse("").endsWith("/cat")).collect(Collectors.toList());
        assertTrue(started.toString(), started.size() == 1 && started.get(0).isAlive());
        manager.closeConnection(scm);
        // Waits up to ten seconds for that child to exit after closeConnection; get throws
        // TimeoutException if it has not, which fails the test.
        started.get(0).onExit().get(10, TimeUnit.SECONDS);
    }

    /** A client whose tool keeps one "cat" process running for all its commands. */
    public static class InteractiveClient extends NdDefScmCommandClient {
        public InteractiveClient() {
            // Passes "cat" as the command to the default client; getCommandTool below returns a
            // new interactive tool on each call.
            super("cat");
        }

        @Override
        public NdScmCommandTool getCommandTool() {
            return new InteractiveTool();
        }
    }

    /**
     * The tool uses an empty command marker and an empty change-directory command, and reports
     * each line it reads as completing the command.
     */
    static class InteractiveTool extends NdDefScmCommandTool implements NdScmInteractiveCommandTool {
        InteractiveTool() {
            super("cat");
        }

        public String getCommandMarker() { return ""; }

        public String getChangeWorkingDirectoryCommand(String workingDirectory) { return ""; }

        public boolean hasCommandCompleted(String line) { return true; }
    }

    /**
     * Copies the cleartool script from the resources beside this class into a fresh bin folder and
     * marks it executable.
     */
    private String runJob(String view) throws Exception {
        File bin = folder.newFolder("bin");
        File cleartool = new File(bin, "cleartool");
        try (InputStream in = getClass().getResourceAsStream("cleartool")) {
            Files.copy(in, cleartool.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        cleartool.setExecutable(true);
        // Starts a child with the same java binary and class path, running Job with the view path
        // as its only argument.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Job.class.getName(), view);
        // Putting bin first makes "cleartool" resolve to the copied script in the child.
        builder.environment().put("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH"));
        // Set only in the child's environment; the path lies under the temp root.
        builder.environment().put("CLEARTOOL_VOB", new File(folder.getRoot(), "vob").getPath());
        // Standard error is merged into standard output so one stream holds everything, and that
        // stream is read to its end before waitFor, so the child never blocks on a full pipe.
        Process process = builder.redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        // The stream has already ended by this point, so the 60 second limit only covers the exit
        // itself.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return output;
    }

    /**
     * Creates the versioning repository "rules" in the view, opens a workspace on it and versions an
     * item, printing what it sees.
     */
    public static class Job {
        public static void main(String[] args) throws Exception {
            // The server connection for the tool: user, view folder as workspace folder,
            // NdCleartoolClient as provider, and the admin and version-manager factories named by
            // class.
            NdScmServerConnection cleartool = new NdScmServerConnection();
            cleartool.setRepositoryName("rules");
            cleartool.setUser("alice");
            cleartool.setWorkspaceFolder(args[0]);
            cleartool.setScmProvider(NdCleartoolClient.class.getName());
            cleartool.setRepositoryVersionSystemAdminFactory(new NdRepositoryVersionSystemAdminFactory(NdFileScmVersionSystemAdmin.class.getName()));
            cleartool.setVersioningSystemVersionManagerFactory(new NdVersioningSystemVersionManagerFactory(NdFileScmVersioningSystemVersionManager.class.getName()));
            NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
            versioning.setVersioningRepositoryConnection(cleartool);
            // Workspaces on this repository are versioned through NdCmdScmWorkspaceVersionManager.
            versioning.setRepositoryVersionManagerFactory(new NdRepositoryVersionManagerFactory(NdCmdScmWorkspaceVersionManager.class.getName()));
            NdRepositoryConfig config = new NdRepositoryConfig();
            config.setRepositoryName("rules");
            config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
            config.setRepositoryVersionManagerConfig(versioning);
            // The admin comes from the factory set on the tool connection above.
            NdRepositoryVersionSystemAdmin admin = cleartool.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
            NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
            // The workspace is the "rules" folder inside the view, opened as the same user as the
            // tool connection.
            connection.setRepositoryFolder(new File(args[0], "rules").getPath());
            connection.setUser("alice");
            try {
                // The versioning repository is created first, then the workspace; a failure in
                // either prints "failed: " with the message and ends Job, which
                // workspaceFolderMustExist relies on.
                admin.createVersioningRepository(config);
                admin.createRepositoryWorkspace(connection, cleartool);
            }
            catch (NdRepositoryException e) {
                System.out.println("failed: " + e.getMessage());
                return;
            }
            System.out.println("created workspace");
            NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
            workspace.openConnection(1);
            // The item goes through add, check-in, check-out, a content change and a second
            // check-in, and Job prints the status or lock value after each step for the parent
            // test to match.
            NdWorkspaceItem item = workspace.createWorkspaceItem("rule.xml", false);
            workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
            System.out.println("status before checkin " + item.getStatusInfo().getVersionStatus());
            item.checkIn("first");
            System.out.println("after checkin status " + item.getStatusInfo().getVersionStatus() + " lock " + item.getEntryLockInfo().getLockStatus());
            item.checkOut();
            System.out.println("after checkout lock " + item.getEntryLockInfo().getLockStatus());
            item.setContent(new NdRepositoryItemContent("<rule a=\"1\"/>"));
            item.checkIn("second");
            System.out.println("after second checkin lock " + item.getEntryLockInfo().getLockStatus());
        }
    }
}
