/*
 * Round-trips a smart-forms application config: builds one in memory with two forms, writes it to
 * a temporary folder with the default writer, and loads the file back with the default loader. The
 * writer names the output file after the config's file name, which is why the test opens
 * claims.xml from the folder. A second test shows that the loader returns null for a document
 * holding only a form element.
 */
package com.quarilix.smartforms.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The smart-forms application config written by NdSmartFormsApplicationConfigWriter and read
 * back by NdSmartFormsApplicationConfigLoader.
 */
public class NdSmartFormsApplicationConfigTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenConfigReadsBackWithItsForms() throws Exception
    {
        NdSmartFormsApplicationConfig config = new NdSmartFormsApplicationConfig();
        config.setConfigFileName("claims.xml");
        config.setApplicationTitle("Claims");
        config.setRepositoryName("rules");
        config.setProjectName("Claims project");
        NdSmartFormsForm form = new NdSmartFormsForm();
        form.setFormId("F1");
        form.setFormName("Claim form");
        form.setDocumentType("com.example.Claim");
        // Forms are added through getFormDetails, the same holder that getForms reads after
        // loading, and the test expects them back in the order they were added.
        config.getFormDetails().addForm(form);
        // The second form sets only its id, to check that unset fields load back as null.
        NdSmartFormsForm other = new NdSmartFormsForm();
        other.setFormId("F2");
        config.getFormDetails().addForm(other);

        // write takes the target directory; the file name comes from setConfigFileName above.
        NdSmartFormsApplicationConfigWriter.getDefaultServiceConfigWriter().write(config, folder.getRoot().getPath());

        NdSmartFormsApplicationConfig read;
        // The stream is closed in finally whether load succeeds or throws.
        InputStream in = new FileInputStream(new File(folder.getRoot(), "claims.xml"));
        try
        {
            read = NdSmartFormsApplicationConfigLoader.getDefaultServiceConfigLoader().load(in);
        }
        finally
        {
            in.close();
        }
        assertEquals("Claims", read.getApplicationTitle());
        assertEquals("rules", read.getRepositoryName());
        assertEquals("Claims project", read.getProjectName());
        // The loader sees only the stream, so the file name must be carried in the written content
        // itself.
        assertEquals("claims.xml", read.getConfigFileName());
        NdSmartFormsForm[] forms = read.getFormDetails().getForms();
        assertEquals(2, forms.length);
        assertEquals("F1", forms[0].getFormId());
        assertEquals("Claim form", forms[0].getFormName());
        assertEquals("com.example.Claim", forms[0].getDocumentType());
        assertEquals("F2", forms[1].getFormId());
        assertNull(forms[1].getFormName());
    }

    @Test
    public void documentWithoutApplicationConfigLoadsNothing() throws Exception
    {
        // load also accepts the document as a String.
        assertNull(NdSmartFormsApplicationConfigLoader.getDefaultServiceConfigLoader()
            .load("<SmartFormsForm FormId=\"F1\"/>"));
    }
}
