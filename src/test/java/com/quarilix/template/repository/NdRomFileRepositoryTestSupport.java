/*
 * Connects a ROM manager to a file repository folder for tests. It writes a minimal ROM config
 * into the folder, builds a file repository connection from a table of property keys, wraps that
 * connection in a manager through the factory and connects it. The config file is written first,
 * so it is already in the folder when the manager connects, and the caller gets the manager back
 * already connected.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * Test helper: the ROM of a file repository folder, opened as the tests of several parts open it.
 */
public final class NdRomFileRepositoryTestSupport
{
    /**
     * No instances; the class only holds the static helper.
     */
    private NdRomFileRepositoryTestSupport()
    {
    }

    /**
     * Writes an empty ROM config into the folder and connects to it as the given user.
     */
    public static NdRomConnectionManager connect(File repository, String user) throws Exception
    {
        // Overwrites any config file already in the folder, so every call starts from an empty
        // RomConfig element.
        Files.write(new File(repository, "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        // Raw Hashtable of connection properties: the connection class name, the folder path and
        // the user name. No password entry is set.
        Hashtable c = new Hashtable();
        c.put("com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName());
        c.put("com_quarilix_repository_repositoryfolder", repository.getPath());
        c.put("com_quarilix_repository_username", user);
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(new NdFileRepositoryConnection(c));
        // The manager is returned connected; callers that need it closed, such as the upgrade
        // test, disconnect it themselves.
        manager.connect();
        return manager;
    }
}
