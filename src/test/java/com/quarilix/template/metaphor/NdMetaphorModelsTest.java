/*
 * Checks the metaphor server models and the small value classes they pass around. The first test
 * builds a file repository holding one project, then starts each of six models against it with
 * standard output captured, and expects the failure answer and the licence message from every one.
 * The readBack helper sends a value through Java serialization so that later tests can inspect the
 * copy. The remaining tests cover set equality of cell infos, node removal and clearing in a graph
 * store, and binding template names. The tests share nothing but the temporary folder, which JUnit
 * creates fresh for each test.
 */
package com.quarilix.template.metaphor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.metaphor.binding.DecisionBindingSupport;
import com.quarilix.template.metaphor.code.NdCodeEditorHmiServerModel;
import com.quarilix.template.metaphor.decgraph.NdDecGraphHmiServerModel;
import com.quarilix.template.metaphor.dectable.NdDecTableHmiServerModel;
import com.quarilix.template.metaphor.dectable.DecTableNode;
import com.quarilix.template.metaphor.dectree.NdDecTreeHmiServerModel;
import com.quarilix.template.metaphor.graph.GraphStore;
import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServerModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowHmiServerModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelHmiServerModel;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The metaphor models load their instance from a project of a file repository, as the editors
 * started as applications do. Loading the project builds its template manager, which the licence
 * check refuses in this build; each model then answers failure.
 */
public class NdMetaphorModelsTest
{
    /**
     * JUnit makes a new empty folder before each test and deletes it afterwards, so
     * repositoryWithProject can reuse the fixed name "repository" in every test that calls it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A file repository whose root holds the project Loans.
     */
    private File repositoryWithProject() throws Exception
    {
        File repository = folder.newFolder("repository");
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(repository, "user1");
        NdRomConnectionContext context = manager.getConnectionContext();
        NdRepositoryEntryAttribute[] schema = RepositoryEntryUtil.createSchemaAttributes(context, 51, 0, 1, 2);
        // Arrays.copyOf pads with null, so if the schema gives n attributes the copy holds n+1,
        // and the last slot stays null until the next line fills it with the display name.
        NdRepositoryEntryAttribute[] attributes = Arrays.copyOf(schema, schema.length + 1);
        attributes[schema.length] = new NdRepositoryEntryAttribute("innovatorDisplayName", "Loans");
        ((NdRomMutableDirectory) context.getRoot()).createItem("Loans", "", attributes, false);
        // Disconnecting before returning leaves nothing open on the directory, which each model
        // later opens again by its path.
        manager.disconnect();
        return repository;
    }

    @Test
    public void modelsStopAtTheLicenceCheck() throws Exception
    {
        String repository = repositoryWithProject().getPath();
        // All six models share NdMetaphorHmiServerModel as their type, so one loop can run the
        // same start call and the same checks on each.
        NdMetaphorHmiServerModel[] models = {new NdDecTableHmiServerModel(), new NdDecTreeHmiServerModel(),
            new NdDecGraphHmiServerModel(), new NdRuleflowHmiServerModel(), new NdScoreModelHmiServerModel(),
            new NdCodeEditorHmiServerModel()};
        for (NdMetaphorHmiServerModel model : models)
        {
            // Output is redirected separately for each model so that out holds only that model's
            // messages. The finally block puts the real System.out back even if the start call
            // throws; otherwise later tests would print into a dead buffer.
            PrintStream saved = System.out;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The autoflush flag makes each println reach the byte buffer at once, so
            // out.toString() sees everything printed before the call returned.
            System.setOut(new PrintStream(out, true));
            String answer;
            try
            {
                // Besides the repository path, the call gets the project name created in
                // repositoryWithProject, an instance path inside it, and the current directory.
                answer = model.applicationClientStarted(repository, "Loans", "/tables/pricing", ".");
            }
            finally
            {
                System.setOut(saved);
            }
            // The model's class name is used as the assertion message, so a failure says which of
            // the six models gave a different answer.
            assertEquals(model.getClass().getName(), "__HMI_F", answer);
            // The whole captured output is the failure message, which shows what the model printed
            // in place of the licence text.
            assertTrue(out.toString(), out.toString().contains("No licence for feature"));
        }
    }

    // The info objects the editors exchange are written and read back with Java serialization.

    private static Object readBack(Object written) throws Exception
    {
        // The ObjectOutputStream is closed by try-with-resources before toByteArray runs. Closing
        // flushes its buffered block data, and without that the byte array could be cut short and
        // fail to read back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(written);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            return in.readObject();
        }
    }

    @Test
    public void ruleInformationIsReadBack() throws Exception
    {
        // The expected string joins the three constructor values in order, "r1", "d" and 2, with
        // the same marker between each pair. That shows every field survived the round trip.
        NdMetaphorRuleInformation read = (NdMetaphorRuleInformation) readBack(new NdMetaphorRuleInformation("r1", "d", 2));
        assertEquals("r1_NDRULEINFO_d_NDRULEINFO_2", read.serializeValue());
    }

    @Test
    public void verificationResultIsReadBack() throws Exception
    {
        NdMetaphorVerificationResultInfo read = (NdMetaphorVerificationResultInfo) readBack(
            new NdMetaphorVerificationResultInfo("x", NdMetaphorVerificationResultInfo.MESSAGE_TYPE_WARNING));
        // In the expected string the message type comes before the marker and the message text "x"
        // comes after it.
        assertEquals("1__ND_MVR__x", read.serializeValue());
    }

    @Test
    public void linkInfoWithoutLabelOrPathReadsBackNull() throws Exception
    {
        // The no-argument constructor sets neither field, and the copy must report both as null
        // rather than fail or supply a default.
        NdMetaphorInstanceLinkInfo read = (NdMetaphorInstanceLinkInfo) readBack(new NdMetaphorInstanceLinkInfo());
        assertNull(read.getLinkLabel());
        assertNull(read.getLinkPath());
    }

    @Test
    public void rangeCellWithoutDescriptionJoinsItsValuesWhenReadBack() throws Exception
    {
        NdRangeTableCellRenderingInfo cell = new NdRangeTableCellRenderingInfo();
        cell.values = new String[] {"a", "b"};
        // With no description set, toString falls back to the values joined by " , ", so {"a",
        // "b"} becomes "a , b".
        assertEquals("a , b", readBack(cell).toString());
    }

    @Test
    public void equalCasesCellInfosAreOneSetEntry()
    {
        // Two cell infos are built separately and given the same name. The set keeps only one, so
        // CasesCellInfo's equals and hashCode must agree for equal names.
        HashSet cells = new HashSet();
        for (int i = 0; i < 2; i++)
        {
            CasesCellInfo cell = new CasesCellInfo();
            cell.setName("amount");
            cells.add(cell);
        }
        assertEquals(1, cells.size());
    }

    @Test
    public void removedGraphNodeLeavesItsPredecessor()
    {
        DecTableNode root = new DecTableNode(0);
        DecTableNode child = new DecTableNode(1);
        DecTableNode leafA = new DecTableNode(2);
        DecTableNode leafB = new DecTableNode(3);
        GraphStore graph = new GraphStore();
        // Each of the four nodes gets an empty String array. Arcs are added afterwards to form
        // root -> child -> {leafA, leafB}.
        graph.initGraph(new ArrayList(Arrays.asList(root, child, leafA, leafB)), new String[][] {{}, {}, {}, {}}, 0);
        graph.newArc(root, child);
        graph.newArc(child, leafA);
        graph.newArc(child, leafB);
        // The removed node sits in the middle of the graph with one predecessor and two
        // successors. Removing it must also take it out of the root's successor list.
        graph.removeNode(child);
        assertFalse(graph.getNodeSuccessors(root).contains(child));
    }

    @Test
    public void clearedGraphWithoutDisconnectedRootHoldsOnlyItsRoot()
    {
        DecTableNode root = new DecTableNode(0);
        GraphStore graph = new GraphStore();
        // The graph starts with the root and one node that has no arc to it; after clear, only the
        // root may remain in the node list.
        graph.initGraph(new ArrayList(Arrays.asList(root, new DecTableNode(1))), new String[][] {{}, {}}, 0);
        graph.clear();
        assertEquals(Arrays.asList(root), graph.getNodeList());
    }

    @Test
    public void collectionCellBindingTemplatesAreBuiltInNames()
    {
        // The element type "array of integer" makes this a collection binding. Every template
        // built for it must be a name isBuiltInName accepts.
        String[] templates = DecisionBindingSupport.buildBindingTemplates(false, "amount", "Amount", 1, null,
            "array of integer", false, false);
        // This check stops the loop below from passing with nothing to check when no templates are
        // built.
        assertTrue(templates.length > 0);
        for (String template : templates)
        {
            assertTrue(template, DecisionBindingSupport.isBuiltInName(template));
        }
    }
}
