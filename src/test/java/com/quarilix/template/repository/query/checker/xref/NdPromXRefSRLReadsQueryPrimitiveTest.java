/*
 * Checks which names NdPromXRefSRLReadsQueryPrimitive treats as read by a rule's statements. The
 * objects it walks are built with stub and node, called with a type followed by pairs of method
 * names and answers. Each test swaps in a relationship tester that records every candidate passed
 * to checkCrossReference and returns its found flag unchanged, so recording does not change what
 * the query decides. The first test uses an assignment whose target is an indexed array. The
 * second uses a for each in the initializer of a named object, with a query context backed by a
 * real file repository.
 */
package com.quarilix.template.repository.query.checker.xref;

import static com.quarilix.template.repository.query.java.analysis.NdPromJavaAnalysisDependentRulesQueryTest.node;
import static com.quarilix.template.repository.query.java.analysis.NdPromJavaAnalysisDependentRulesQueryTest.stub;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFileRepositoryTestSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlDo;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionThen;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQuerySlot;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What a rule's actions read, as the SRL reads query sees it.
 */
public class NdPromXRefSRLReadsQueryPrimitiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNameInTheIndexOfAnAssignedArrayIsRead() throws Exception {
        // Both variables are ruleset items, so the query can resolve "scores" and "round" as
        // ruleset variables.
        NdPromSrlVariable scores = stub(NdPromSrlVariable.class, "getName", "scores");
        NdPromSrlVariable round = stub(NdPromSrlVariable.class, "getName", "round");
        NdPromSrlRuleset ruleset = stub(NdPromSrlRuleset.class,
                "getSrlParameters", new NdPromSrlParameter[0],
                "getSrlRulesetItems", new NdPromSrlRulesetItem[] {scores, round});
        // scores[round] = ...
        NdNamedContent indexed = node("indexed", node("identifier", "scores"));
        indexed.addElement(node("index", node("identifier", "round")));
        // The statement type number goes with the assignment stub; the query is given this
        // statement through the rule body's then actions.
        NdPromSrlStatement assignment = stub(NdPromSrlAssignment.class, "getStatementType", 6,
                "getAssigneeSrlExpression", SrlNodeFactory.createExpression(indexed, null));
        NdPromSrlRuleBody body = stub(NdPromSrlRuleBody.class,
                "getSrlRuleCondition", stub(NdPromSrlRuleCondition.class),
                "getSrlRuleActionThen", stub(NdPromSrlRuleActionThen.class,
                        "getSrlStatements", new NdPromSrlStatement[] {assignment}));
        NdPromSrlRule rule = stub(NdPromSrlRule.class,
                "getContainingSrlRuleset", ruleset, "getSrlRuleBody", body);

        // Candidates from every check go into this Vector, and the assertion prints its whole
        // contents on failure.
        final Vector checked = new Vector();
        NdPromXRefSRLReadsQueryPrimitive reads = new NdPromXRefSRLReadsQueryPrimitive(null);
        reads.setRelationshipTester(new NdPromXRefDirectRelationshipTester(reads) {
            public boolean checkCrossReference(Object candidate, boolean found) {
                checked.addElement(candidate);
                return found;
            }
        });
        // resetCommand takes the rule as the object to examine, and executeInternal then walks it
        // and calls the tester once for each candidate.
        reads.resetCommand(rule, null);
        reads.executeInternal();

        assertTrue(checked.toString(), checked.contains(round));
    }

    @Test
    public void theCollectionOfAForEachIsAPropertyOfTheEnclosingObject() throws Exception {
        // items is a property of the named object order. The for each below names it as a bare
        // identifier, so the query has to find it among the enclosing object's properties.
        NdPromSrlProperty items = stub(NdPromSrlProperty.class, "getName", "items");
        // for each Item in items do ...
        NdPromSrlStatement forEach = stub(NdPromSrlForEach.class, "getStatementType", 4,
                "getSrlGenericType", stub(NdPromSrlType.class, "getName", "Item"),
                "getSrlCollection", stub(NdPromSrlCollection.class,
                        "getSrlExpression", SrlNodeFactory.createExpression(node("identifier", "items"), null)),
                "getSrlDo", stub(NdPromSrlDo.class, "getSrlStatements", new NdPromSrlStatement[0]));
        // The for each sits in order's initializer, so resolving its collection needs order as the
        // enclosing object.
        NdPromSrlNamedObject order = stub(NdPromSrlNamedObject.class, "getName", "order",
                "getSrlGenericType", stub(NdPromSrlType.class, "getName", "Order"),
                "getSrlProperties", new NdPromSrlProperty[] {items},
                "getSrlInitializer", stub(NdPromSrlInitializer.class,
                        "getSrlStatements", new NdPromSrlStatement[] {forEach}));
        NdPromSrlRuleset ruleset = stub(NdPromSrlRuleset.class, "getSrlParameters", new NdPromSrlParameter[0],
                "getSrlRulesetItems", new NdPromSrlRulesetItem[] {order});

        // This test needs a real query manager for its query context, so it connects to a file
        // repository in a fresh folder.
        NdRomConnectionManager manager = NdRomFileRepositoryTestSupport.connect(folder.newFolder("repo"), "u1");
        final Vector checked = new Vector();
        try {
            NdPromXRefSRLReadsQueryPrimitive reads = new NdPromXRefSRLReadsQueryPrimitive(null);
            reads.setQueryContext(new NdPromDefaultQueryContext(
                    manager.getConnectionContext().getQueryManager(), order, ruleset));
            reads.setRelationshipTester(new NdPromXRefDirectRelationshipTester(reads) {
                public boolean checkCrossReference(Object candidate, boolean found) {
                    // Only slot candidates are recorded, and their property is stored, so the
                    // check can compare against the items property itself.
                    if (candidate instanceof NdPromQuerySlot) {
                        checked.addElement(((NdPromQuerySlot) candidate).getProperty());
                    }
                    return found;
                }
            });
            reads.resetCommand(order, null);
            reads.executeInternal();
        }
        finally {
            // The disconnect is in finally so the repository connection is closed even if building
            // the query or running it throws.
            manager.disconnect();
        }

        assertTrue(checked.toString(), checked.contains(items));
    }
}
