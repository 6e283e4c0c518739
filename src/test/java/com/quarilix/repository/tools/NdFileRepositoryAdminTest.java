package com.quarilix.repository.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.KindCheck;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 002 admin tool NdFileRepositoryAdmin: -create makes a repository a workspace then opens. */
public class NdFileRepositoryAdminTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createdRepositoryOpensAndExistingOneIsRefused() throws Exception {
        File base = folder.newFolder("base");
        JavaProcess create = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-create");
        assertEquals(create.output(), 0, create.waitFor());
        assertTrue(new File(base, "rules/.innovator_repository_attbs").isFile());

        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryName("rules");
        connection.setRepositoryFolder(new File(base, "rules").getPath());
        KindCheck.storeAndReadBack(connection, "10 percent");

        JavaProcess again = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-create");
        again.waitFor();
        assertTrue(again.output(), again.output().contains("already exists"));
    }

    @Test
    public void changedConfigurationIsStored() throws Exception {
        File base = folder.newFolder("base");
        File config = new File(folder.getRoot(), "repository.cfg");
        Files.write(config.toPath(), ("<BaseRepositoryConfig><FileRepositoryConfig RepositoryName=\"rules\""
            + " AtticRepository=\"true\"/></BaseRepositoryConfig>").getBytes());
        assertEquals(0, new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-create").waitFor());
        JavaProcess change = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-changeConfiguration", config.getPath());
        assertEquals(change.output(), 0, change.waitFor());

        File out = new File(folder.getRoot(), "out.cfg");
        JavaProcess get = new JavaProcess(folder.getRoot(), NdFileRepositoryAdmin.class,
            "-baselocation", base.getPath(), "-name", "rules", "-getConfiguration", out.getPath());
        assertEquals(get.output(), 0, get.waitFor());
        String written = new String(Files.readAllBytes(out.toPath()));
        assertTrue(written, written.contains("AtticRepository=\"true\""));
    }
}
