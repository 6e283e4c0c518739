/*
 * Exercises the content convertor. convert rewrites the content of the descriptors it is given, in
 * place. locateComponents looks up the items that a clipboard instantiation refers to. convert is
 * given a null root and needs no repository, while locateComponents runs against the root
 * directory of a fresh file repository connected through the shared test helper.
 */
package com.quarilix.template.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomContentDescriptor;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.util.DeterminatorKey;

import java.io.File;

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

    /**
     * newFolder throws if "repo" already exists, so each test can call this at most once.
     */
    private NdRomDirectory connectRoot() throws Exception
    {
        File repo = folder.newFolder("repo");
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(repo, "u1");
        return manager.getConnectionContext().getRoot();
    }

    @Test
    public void convertCopiesATemplateDocument() throws Exception
    {
        // A template document with one parameter; a new guid is set on the descriptor before
        // convert runs.
        NdRomContentDescriptor descriptor = new NdRomContentDescriptor(
            "<?xml version=\"1.0\"?>\n<template name=\"T\"><parameter name=\"p\"/></template>\n", null, null, new DeterminatorKey());
        descriptor.setNewGuid(new DeterminatorKey());

        // convert takes an array and rewrites each descriptor's content in place, so the result is
        // read back from the same descriptor.
        new NdInnovatorContentConvertor(null).convert(new NdRomContentDescriptor[] { descriptor });

        String content = descriptor.getContent();
        // The output declaration uses single quotes and names UTF-8, and the parameter is written
        // with an open tag instead of a self-closing one.
        assertTrue(content, content.startsWith("<?xml version='1.0' encoding='UTF-8'?>\n<template name=\"T\">"));
        assertTrue(content, content.contains("<parameter name=\"p\">"));
    }

    @Test
    public void locateComponentsOfAnInstantiationClipboard() throws Exception
    {
        NdRomDirectory root = connectRoot();
        ((NdRomMutableDirectory) root).createDirectory("__Items for__Clip", false);
        // The test creates a directory named after the clipboard, __Items for__Clip, and leaves it
        // empty. The clipboard's location is /Clip.
        NdRomContentDescriptor clipboard = new NdRomContentDescriptor(
            "<?xml version=\"1.0\"?>\n<instantiation name=\"Clip\"></instantiation>\n", null,
            NdLocationFactory.createLocation("/Clip"), null);

        NdRomContentDescriptor[] items = new NdInnovatorContentConvertor(root).locateComponents(clipboard);

        // An empty directory and an empty instantiation give an empty array, not null.
        assertEquals(0, items.length);
    }
}
