/*
 * Builds an SRL rule entirely from proxy stubs and checks what NdPromXRefSRLReadsQueryPrimitive
 * reports as read by the rule's then actions. The ruleset stub holds the variables scores and
 * round and no parameters. The only then statement is an assignment of type 6 whose assignee is
 * the indexed expression scores[round], built from a node tree by SrlNodeFactory. A relationship
 * tester that records every candidate it is asked about replaces the primitive's own. After
 * resetCommand and executeInternal, round, which appears only as the index, must be among those
 * candidates.
 */
package com.quarilix.template.repository.query.checker.xref;

import static com.quarilix.template.repository.query.java.analysis.NdPromJavaAnalysisDependentRulesQueryTest.node;
import static com.quarilix.template.repository.query.java.analysis.NdPromJavaAnalysisDependentRulesQueryTest.stub;
import static org.junit.Assert.assertTrue;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionThen;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;

import java.util.Vector;

import org.junit.Test;

/**
 * What a rule's actions read, as the SRL reads query sees it.
 */
public class NdPromXRefSRLReadsQueryPrimitiveTest {

    @Test
    public void aNameInTheIndexOfAnAssignedArrayIsRead() throws Exception {
        // Stubs from the dependent-rules test answer only the getters named here; every other
        // method returns null.
        NdPromSrlVariable scores = stub(NdPromSrlVariable.class, "getName", "scores");
        NdPromSrlVariable round = stub(NdPromSrlVariable.class, "getName", "round");
        NdPromSrlRuleset ruleset = stub(NdPromSrlRuleset.class,
                "getSrlParameters", new NdPromSrlParameter[0],
                "getSrlRulesetItems", new NdPromSrlRulesetItem[] {scores, round});
        // scores[round] = ...
        NdNamedContent indexed = node("indexed", node("identifier", "scores"));
        // The index becomes the second child of indexed, after the identifier of the array it
        // indexes.
        indexed.addElement(node("index", node("identifier", "round")));
        NdPromSrlStatement assignment = stub(NdPromSrlAssignment.class, "getStatementType", 6,
                "getAssigneeSrlExpression", SrlNodeFactory.createExpression(indexed, null));
        // The condition stub answers nothing, so its expression is null and only the then
        // statement carries names.
        NdPromSrlRuleBody body = stub(NdPromSrlRuleBody.class,
                "getSrlRuleCondition", stub(NdPromSrlRuleCondition.class),
                "getSrlRuleActionThen", stub(NdPromSrlRuleActionThen.class,
                        "getSrlStatements", new NdPromSrlStatement[] {assignment}));
        NdPromSrlRule rule = stub(NdPromSrlRule.class,
                "getContainingSrlRuleset", ruleset, "getSrlRuleBody", body);

        final Vector checked = new Vector();
        NdPromXRefSRLReadsQueryPrimitive reads = new NdPromXRefSRLReadsQueryPrimitive(null);
        reads.setRelationshipTester(new NdPromXRefDirectRelationshipTester(reads) {
            // Returns found unchanged, so the primitive's result is not altered; the tester only
            // records what it was asked about.
            public boolean checkCrossReference(Object candidate, boolean found) {
                checked.addElement(candidate);
                return found;
            }
        });
        // The rule is set through resetCommand before executeInternal runs on it.
        reads.resetCommand(rule, null);
        reads.executeInternal();

        // The list of checked candidates is the failure message, so a failure shows what was
        // looked at instead of round.
        assertTrue(checked.toString(), checked.contains(round));
    }
}
