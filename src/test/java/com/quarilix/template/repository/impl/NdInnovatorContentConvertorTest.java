package com.quarilix.template.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomContentDescriptor;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.util.DeterminatorKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The content convertor that copies and pastes project content: rewriting a descriptor's
 * document, and finding the items a clipboard instantiation refers to.
 */
public class NdInnovatorContentConvertorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NdRomDirectory connectRoot() throws Exception
    {
        File repo = folder.newFolder("repo");
        Files.write(new File(repo, "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        Hashtable c = new Hashtable();
        c.put("com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName());
        c.put("com_quarilix_repository_repositoryfolder", repo.getPath());
        c.put("com_quarilix_repository_username", "u1");
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(new NdFileRepositoryConnection(c));
        manager.connect();
        return manager.getConnectionContext().getRoot();
    }

    @Test
    public void convertCopiesATemplateDocument() throws Exception
    {
        NdRomContentDescriptor descriptor = new NdRomContentDescriptor(
            "<?xml version=\"1.0\"?>\n<template name=\"T\"><parameter name=\"p\"/></template>\n", null, null, new DeterminatorKey());
        descriptor.setNewGuid(new DeterminatorKey());

        new NdInnovatorContentConvertor(null).convert(new NdRomContentDescriptor[] { descriptor });

        String content = descriptor.getContent();
        assertTrue(content, content.startsWith("<?xml version='1.0' encoding='UTF-8'?>\n<template name=\"T\">"));
        assertTrue(content, content.contains("<parameter name=\"p\">"));
    }

    @Test
    public void locateComponentsOfAnInstantiationClipboard() throws Exception
    {
        NdRomDirectory root = connectRoot();
        ((NdRomMutableDirectory) root).createDirectory("__Items for__Clip", false);
        NdRomContentDescriptor clipboard = new NdRomContentDescriptor(
            "<?xml version=\"1.0\"?>\n<instantiation name=\"Clip\"></instantiation>\n", null,
            NdLocationFactory.createLocation("/Clip"), null);

        NdRomContentDescriptor[] items = new NdInnovatorContentConvertor(root).locateComponents(clipboard);

        assertEquals(0, items.length);
    }
}
