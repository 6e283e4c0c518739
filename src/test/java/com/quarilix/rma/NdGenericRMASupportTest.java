/*
 * Exercises NdGenericRMASupport's static helpers with raw Hashtables keyed by the underscore-style
 * argument names. The first test connects to a file repository in a temporary folder; the second
 * expands %name% references. fileRepositoryArguments writes a minimal ROM configuration into the
 * folder before returning the table, so every connection attempt finds one. Each call returns a
 * fresh table that a test may change.
 */
package com.quarilix.rma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.quarilix.template.repository.NdRomConnectionContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connection support of the RMA pages: connection argument tables, as pages pass them, and
 * the %name% references in their values.
 */
public class NdGenericRMASupportTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Hashtable fileRepositoryArguments() throws Exception
    {
        // A RomConfig root with no content is written at the repository folder's root, so the
        // connection has a configuration to read.
        Files.write(new File(folder.getRoot(), "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        Hashtable arguments = new Hashtable();
        arguments.put("com_quarilix_repository_connectionclass", "com.quarilix.repository.file.NdFileRepositoryConnection");
        arguments.put("com_quarilix_repository_name", "rules");
        arguments.put("com_quarilix_repository_repositoryfolder", folder.getRoot().getPath());
        return arguments;
    }

    @Test
    public void connectsToARepositoryFromConnectionArguments() throws Exception
    {
        // The file-backed repository here has no version control, which the second assertion
        // confirms.
        NdRomConnectionContext context = NdGenericRMASupport.connectToRepository(fileRepositoryArguments(), true);
        assertNotNull(context.getRoot());
        assertFalse(NdGenericRMASupport.isVersionControlledRepository(context));

        Hashtable withoutClass = fileRepositoryArguments();
        // Without the connection class the arguments name no implementation, and
        // connectToRepository reports this as NdRMAException.
        withoutClass.remove("com_quarilix_repository_connectionclass");
        assertThrows(NdRMAException.class, () -> NdGenericRMASupport.connectToRepository(withoutClass, true));
    }

    @Test
    public void expandsReferencesToConnectionArguments() throws Exception
    {
        Hashtable arguments = new Hashtable();
        arguments.put("user", "ann");
        arguments.put("com_quarilix_repository_user", "bob");
        arguments.put("com_quarilix_repository_folder", "/data");
        arguments.put("loop", "%user%");
        // %user% resolves through the plain key user even though com_quarilix_repository_user is
        // also present, so the plain key wins. %folder% has only the prefixed key and resolves
        // through it to /data.
        assertEquals("ann@/data", NdGenericRMASupport.expandConnectionArguments("%user%@%folder%", arguments));
        // a substituted value is not expanded again; unknown references and a lone % stay
        assertEquals("%user%-%none%-50%", NdGenericRMASupport.expandConnectionArguments("%loop%-%none%-50%", arguments));
    }
}
