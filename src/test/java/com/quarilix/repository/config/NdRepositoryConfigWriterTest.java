/*
 * Writes a fully set NdRepositoryConfig with the default writer and reads the file back with the
 * default loader. It expects an equal config with every set value intact, including a filter
 * factory's constructor argument.
 */
package com.quarilix.repository.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdRepositoryConfigWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenConfigReadsBackEqual() throws Exception {
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryIdentityKey("key-1");
        config.setItemContentCompressionThresholdKB(64);
        config.setAtticRepository(true);
        config.setRepositoryEntryFilterFactory(new NdRepositoryEntryFilterFactory[] {
            new NdRepositoryEntryFilterFactory("com.quarilix.repository.base.NdDefaultRepositoryEntryFilter"),
            new NdRepositoryEntryFilterFactory("com.quarilix.repository.base.NdRegExRepositoryEntryFilter", new Object[] { ".*\\.bak" }) });

        File file = new File(folder.getRoot(), "com_quarilix_repository_config.cfg");
        // This save writes to the path and also returns the XML text, which serves as the failure
        // message below.
        String xml = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(file.getPath(), config, false);
        NdRepositoryConfig read = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(file.getPath());

        assertTrue(xml, config.equals(read));
        assertEquals("key-1", read.getRepositoryIdentityKey());
        assertEquals(64, read.getItemContentCompressionThresholdKB());
        assertTrue(read.isAtticRepository());
        NdRepositoryEntryFilterFactory[] filters = read.getRepositoryEntryFilterFactory();
        assertEquals(2, filters.length);
        assertEquals("com.quarilix.repository.base.NdRegExRepositoryEntryFilter", filters[1].getJavaName());
        // The backslash in the regular expression survives the XML round trip unchanged.
        assertEquals(".*\\.bak", filters[1].getJavaMethodArg()[0]);
        // Saving the read config without a path must give the very same text, so the written form
        // is stable after a read.
        assertEquals(xml, NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(read, false));
    }
}
