/*
 * Drives the bean model exporter's command line and a few of the classes it uses. The run helper
 * swaps System.out and System.err for buffers, calls doExecute and returns the exit code with both
 * outputs, so each test checks the code and the text without ending the JVM. Further tests cover
 * request-parameter parsing, the error raised for a missing root instance and the value node
 * chosen for a template-valued instance.
 */
package com.quarilix.template.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the bean model exporter's command line as its main does, without the exit.
 */
public class NdInnovatorModelExporterUtilTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns three strings: the exit code, then what was written to standard output, then what
     * was written to standard error.
     */
    private String[] run(String[] args)
    {
        PrintStream savedOut = System.out;
        PrintStream savedErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        int code;
        try
        {
            code = new NdInnovatorModelExporterUtil(args).doExecute();
        }
        finally
        {
            // Both streams are restored in the finally block, so an exception from doExecute does
            // not leave later tests writing into these buffers.
            System.setOut(savedOut);
            System.setErr(savedErr);
        }
        return new String[] { Integer.toString(code), out.toString(), err.toString() };
    }

    @Test
    public void exportStopsAtTheLicenceCheck() throws Exception
    {
        String[] result = run(new String[] {
            "-template", "customer",
            // the web application's example repository: template customer, instance alice
            "-location", "002_quarilix/src/main/webapp/WEB-INF/repository",
            "-dir", folder.newFolder("out").getPath(),
            "-package", "com.example.beans" });
        // Exit code 1 with the licence message on standard error shows that the export gets past
        // argument checking and stops at the licence check.
        assertEquals("1", result[0]);
        assertTrue(result[2], result[2].contains("No licence for feature"));
    }

    @Test
    public void templateArgumentIsRequired() throws Exception
    {
        // Only a location is given, so the missing -template argument must be reported on standard
        // output with exit code 1.
        String[] result = run(new String[] { "-location", folder.newFolder("repository").getPath() });
        assertEquals("1", result[0]);
        assertTrue(result[1], result[1].contains("-template"));
    }

    @Test
    public void objectDisplayValueParameterIsParsed() throws Exception
    {
        // the parameter a value node whose display value is not a String puts in its form
        InnovatorRequestParser parser = new InnovatorRequestParser(
            new String[] { "blaze_op_set_objectDisplayValue$blaze_node_1_price" }, new String[][] { { "12" } });
        // Parsing should classify the single parameter as an object display value request, not as
        // a plain value request.
        parser.parseParameters();
        assertTrue(parser.getValueRequests()[0] instanceof InnovatorRequestParser.ObjectDisplayValueRequest);
    }

    @Test
    public void missingRootInstanceNamesItsDirectory() throws Exception
    {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdMemoryRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        // An in-memory repository is chosen through the connection-class tag and then opened as a
        // workspace, so a directory can be created without any files.
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args));
        workspace.openConnection(1);
        // The pricing directory is added with an empty attribute array and then looked up again to
        // get its directory object.
        workspace.addRepositoryDirectory(workspace.createRepositoryDirectory("pricing"), new NdRepositoryEntryAttribute[0]);
        NdRepositoryDirectory directory = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("pricing");
        try
        {
            // The directory holds no entry called alice, so the lookup must throw, and the message
            // must name both the entry and its directory in the form checked below.
            new NdRootInstanceEntryList(null, directory).getItemByEntryName("alice");
            fail("no instance alice");
        }
        catch (NdRepositoryRuntimeException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("alice, pricing"));
        }
    }

    @Test
    public void instanceOfATemplateValuedTemplateGetsAnObjectValueNode() throws Exception
    {
        NdValuedTemplate template = new NdValuedTemplate("choice")
        {
            // The value type is overridden so that the registry sees a template-valued template
            // without one being loaded.
            public int getValueType()
            {
                return 1;
            }
        };
        NdValuedInstance instance = new NdValuedInstance(null);
        instance.setTemplateElement(template);
        // The registry is expected to pick an object value node for an instance of such a
        // template.
        assertTrue(TemplateBeanRegistry.getInstance().createInstanceNode(instance) instanceof NdObjectValueNode);
    }
}
