/*
 * Runs the static verifier end to end and tests several of its parts alone. The parts are the
 * monotonic evaluator and its lattices, branching scopes, formula normalisation, the
 * forward-chaining cycle search and the decision-tree anomaly factory. The end-to-end test builds
 * a file repository holding one project item and verifies it, then verifies a folder holding no
 * repository. The other tests feed hand-made inputs, mostly dynamic proxies that answer a few
 * method names and return null otherwise. They check the results by identity or by their printed
 * form.
 */
package com.quarilix.verifier;

import com.quarilix.verifier.cfa.NdBranchAnnotationImpl;
import com.quarilix.verifier.cfa.NdBranchingScopeImpl;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.cfa.consistency.NdForwardChainingRulesetAnalyzer;
import com.quarilix.verifier.cfa.consistency.NdInferenceModel;
import com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluatorImpl;
import com.quarilix.verifier.cfa.consistency.NdMonotonicTerm;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
import com.quarilix.verifier.cfa.metaphors.NdDecisionTreeAnomalyFactory;
import com.quarilix.verifier.dfa.NdConstantSetLatticeElement;
import com.quarilix.verifier.dfa.NdMonotonicTermLatticeElement;
import com.quarilix.verifier.normalization.NdFormulaReferenceSubstitutor;
import com.quarilix.verifier.normalization.NdPlainBranchPreprocessor;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdModelAstPromRulesProjectTraverser;
import com.quarilix.verifier.util.NdNDimLattice;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.template.metaphor.dectree.DecisionTreeNode;
import com.quarilix.template.metaphor.dectree.TreeNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.TypeIdException;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Verification opens a rules project from a repository. Opening it builds the template manager,
 * whose licence check refuses in this build, so the job ends there.
 */
public class NdStaticVerifierImplTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A file repository holding the project Projects/Loans. */
    private File repositoryWithProject() throws Exception {
        File folder = temp.newFolder("repository");
        Writer writer = new FileWriter(new File(folder, "com_quarilix_rom_config.cfg"));
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n");
        writer.close();
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(connection(folder));
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        NdRomMutableDirectory projects =
            (NdRomMutableDirectory) ((NdRomMutableDirectory) context.getRoot()).createDirectory("Projects", true);
        // The numeric schema arguments are passed as given. The manager disconnects afterwards, so
        // verify opens the folder through a connection of its own.
        projects.createItem("Loans", "", RepositoryEntryUtil.createSchemaAttributes(context, 51, 0, 1, 2), false);
        manager.disconnect();
        return folder;
    }

    private static NdFileRepositoryConnection connection(File folder) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(folder.getPath());
        connection.setUser("tester");
        return connection;
    }

    @Test
    public void verifyingAProjectStopsAtTheLicenceCheck() throws Exception {
        File repository = repositoryWithProject();
        try {
            // Only TypeIdException is caught: any other exception fails the test, and a normal
            // return reaches fail.
            new NdStaticVerifierImpl().verify(repository.getPath(), "Projects/Loans");
            fail("the template manager of the project was built");
        } catch (TypeIdException e) {
            // refused by the licence check
        }

        // a folder that holds no repository is reported before any project is opened, as a semantic
        // error when that anomaly is on (a configuration that lists it switches it on; the component
        // registry starts with it off, so other tests may have left it off)
        NdModelAstPromRulesProjectTraverser.SEMANTIC_ERROR_ANOMALY.setEnabled(true);
        // The path "none" under the temporary root does not exist, and verify is expected to
        // return one message for it rather than throw.
        List messages = new NdStaticVerifierImpl().verify(new File(temp.getRoot(), "none").getPath(), "Projects/Loans");
        assertEquals(1, messages.size());
        NdVerificationMessage message = (NdVerificationMessage) messages.get(0);
        assertEquals("SemanticErrorAnomaly", message.getAnomaly().getId());
    }

    @Test
    public void constantsOfOppositeSignAreNotEqual() throws Exception {
        // The evaluator is built with a null argument and fed only constant terms. Since -3 and 5
        // differ, eq must return the shared constant-false term itself, which is checked by
        // identity.
        NdMonotonicEvaluatorImpl evaluator = new NdMonotonicEvaluatorImpl(null);
        NdMonotonicTerm minusThree = evaluator.create(new NdConstantInteger(-3));
        assertSame(NdMonotonicTerm.TERM_CONSTANT_FALSE, evaluator.eq(minusThree, evaluator.create(new NdConstantInteger(5))));
    }

    @Test
    public void foldedConstantIsKeptInTheLattice() {
        NdConstantInteger four = new NdConstantInteger(4);
        // With the constant kind, the lattice element's term must hold the very NdConstantInteger
        // object passed in, not an equal copy.
        assertSame(four, NdMonotonicTermLatticeElement.makeFromTerm(NdMonotonicTerm.TERM_CONSTANT, four).getTerm().value);
    }

    @Test
    public void meetWithUnsetKeepsTheSignedConstant() {
        NdMonotonicTermLatticeElement four = NdMonotonicTermLatticeElement.makePositivelyConstant(new NdConstantInteger(4));
        // Meeting with a noninitialized element, on either side, must return the same element
        // object, four, rather than a new equal one.
        assertSame(four, NdMonotonicTermLatticeElement.makeNoninitialized().meet(four));
        assertSame(four, four.meet(NdMonotonicTermLatticeElement.makeNoninitialized()));
    }

    @Test
    public void latticesOfDifferentSizeDiffer() {
        // Both lattices have the undecidable default, and only withX has an explicit entry for x.
        // That entry alone must make them unequal, even though its value equals the default.
        NdNDimLattice empty = new NdNDimLattice(NdMonotonicTermLatticeElement.makeUndecidable());
        NdNDimLattice withX = new NdNDimLattice(NdMonotonicTermLatticeElement.makeUndecidable());
        withX.setElement("x", NdMonotonicTermLatticeElement.makeUndecidable());
        assertFalse(empty.equals(withX));
    }

    @Test
    public void replacedBranchIsFoundByItsKey() {
        // After addBranch stores a replacement under "then", newBranch with that key returns the
        // replacement instead of a new annotation.
        NdBranchingScopeImpl scope = new NdBranchingScopeImpl("rules");
        scope.newBranch("then", false);
        NdBranchAnnotationImpl replacement = new NdBranchAnnotationImpl(false);
        scope.addBranch("then", replacement);
        assertSame(replacement, scope.newBranch("then", false));
    }

    @Test
    public void emptyCompositeConditionIsLeftAsItIs() throws Exception {
        // The empty composite must come back from normalisation as the identical object, not a
        // rebuilt one.
        NdFormula empty = new CompositeFormula(null, true);
        assertSame(empty, new NdPlainBranchPreprocessor(null, new HashMap(), false).normalizeFormula(empty));
    }

    @Test
    public void emptyCompositeConditionIsNotSubstituted() throws Exception {
        NdTopLevelPredicate condition = new NdTopLevelPredicate(new CompositeFormula(null, true));
        // With a null first argument and an empty reference map, the predicate wrapping the empty
        // composite must be returned as the same object.
        assertSame(condition, new NdFormulaReferenceSubstitutor().transform(null, condition, new HashMap(), false));
    }

    /** A rule named name whose consequent sets one fact, ordered and compared by name only. */
    private static NdRuleModel rule(final String name) {
        // The consequent lattice holds a single entry, x.
        final NdNDimLattice consequent = new NdNDimLattice(NdConstantSetLatticeElement.makeNew());
        consequent.setElement("x", NdConstantSetLatticeElement.makeNew());
        // The proxy also implements Comparable, so rules can sit in TreeSets ordered by name.
        // equals is identity and hashCode is the name's, so two calls with one name give two
        // distinct rules.
        return (NdRuleModel) Proxy.newProxyInstance(NdRuleModel.class.getClassLoader(),
            new Class[] {NdRuleModel.class, Comparable.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getName": case "toString": return name;
                    case "compareTo": return name.compareTo(((NdRuleModel) args[0]).getName());
                    case "equals": return proxy == args[0];
                    case "hashCode": return name.hashCode();
                    case "getConsequentFactConstantness": return consequent;
                    default: return null;
                }
            });
    }

    @Test
    public void anExploredFirstSuccessorKeepsItsSiblings() {
        // A -> B, C; B -> D; C -> B; E -> A: no loop. B is explored when C reaches it.
        final Map arcs = new HashMap();
        // Rules are created once per name and shared by arcs, the start list and match, so
        // identity-based equals holds across all of them.
        final Map rules = new HashMap();
        for (String name : new String[] {"A", "B", "C", "D", "E"}) {
            rules.put(name, rule(name));
        }
        // Each row is a rule followed by its successors; for example, {"A", "B", "C"} stores A ->
        // {B, C}. D has no row, so match returns an empty set for it.
        String[][] edges = {{"A", "B", "C"}, {"B", "D"}, {"C", "B"}, {"E", "A"}};
        for (String[] edge : edges) {
            SortedSet next = new TreeSet();
            for (int i = 1; i < edge.length; i++) {
                next.add(rules.get(edge[i]));
            }
            arcs.put(rules.get(edge[0]), next);
        }
        final List loops = new ArrayList();
        NdInferenceModel model = new NdInferenceModel() {
            public void initialize(NdNDimLattice lattice, List list) {
            }
            // Returns a fresh copy each time, so whatever the analyzer does with the set leaves
            // arcs unchanged.
            public SortedSet match(NdRuleModel prevRule, NdRuleModel currRule, boolean forwardSearch) {
                SortedSet next = (SortedSet) arcs.get(currRule);
                return next == null ? new TreeSet() : new TreeSet(next);
            }
            // Each call is recorded as the path plus the next rule. The graph has no loop, so the
            // test expects no call at all.
            public boolean isRefractable(List loopPath, NdRuleModel nextRule) {
                loops.add(loopPath + " + " + nextRule);
                return true;
            }
        };
        // The search starts from the rules in the order A, B, C, D, E, with null passed for the
        // first and last arguments.
        new NdForwardChainingRulesetAnalyzer("test", NdSplitConsistencyToken.DEPENDENT_RULES_REPORT,
            NdSplitConsistencyToken.POSSIBLE_RULE_CIRCULARITY).searchCycles(null,
                Arrays.asList(rules.get("A"), rules.get("B"), rules.get("C"), rules.get("D"), rules.get("E")),
                model, null);
        assertEquals("[]", loops.toString());
    }

    @Test
    public void aContradictoryOtherwiseBranchIsReportedAsShadowed() {
        // The node's parent link reports itself as an otherwise link, and the model labels every
        // node condition "otherwise". With these inputs, the single message is expected to carry
        // the shadowed-root token.
        final TreeNode otherwiseLink = new TreeNode(null) {
            public boolean isOtherwise() {
                return true;
            }
        };
        DecisionTreeNode node = new DecisionTreeNode(null) {
            public TreeNode getParentLink() {
                return otherwiseLink;
            }
        };
        NdGraphMetaphorModel model = (NdGraphMetaphorModel) Proxy.newProxyInstance(
            NdGraphMetaphorModel.class.getClassLoader(), new Class[] {NdGraphMetaphorModel.class},
            (proxy, method, args) -> method.getName().equals("getNodeConditionLabel") ? "otherwise" : null);
        // Every method of this context proxy returns null.
        NdVerificationContext context = (NdVerificationContext) Proxy.newProxyInstance(
            NdVerificationContext.class.getClassLoader(), new Class[] {NdVerificationContext.class},
            (proxy, method, args) -> null);
        NdTopLevelPredicate branch = new NdTopLevelPredicate(new CompositeFormula(null, true));
        Map nameMap = new HashMap();
        // The branch predicate's name is the key that leads the factory from the branch to the
        // tree node.
        nameMap.put(branch.getName(), node);
        NdVerificationMessage[] messages = new NdDecisionTreeAnomalyFactory().makeSelfContradictoryAnomaly(
            context, model, nameMap, 0, new ArrayList(), branch).toVerificationMessages("tree", null);
        assertEquals(1, messages.length);
        assertSame(NdSplitConsistencyToken.SHADOWED_DECISION_TREE_ROOT_CONDITION, messages[0].getAnomaly());
    }
}
