/*
 * Checks that NdPromJavaAnalysisDependentRulesQuery links a rule that assigns loan.amount to the
 * rule whose condition reads loan.amount. It also holds node and stub, public static helpers that
 * the xref test imports. node makes a named node with one text or node child. stub makes a
 * java.lang.reflect.Proxy of an interface whose methods answer from a name-to-value map. rule
 * assembles a rule from such stubs, so only the getters the query calls need an answer.
 */
package com.quarilix.template.repository.query.java.analysis;

import static org.junit.Assert.assertEquals;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionThen;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

/**
 * Which rules of a ruleset a rule may trigger: those whose condition reads a property it assigns.
 */
public class NdPromJavaAnalysisDependentRulesQueryTest {

    /**
     * A String child becomes a text element; any other non-null type fails the cast with
     * ClassCastException.
     */
    public static NdNamedContent node(String name, Object child) {
        NdNamedContent content = new NdNamedContent(name);
        if (child instanceof String) {
            content.addElement(new NdText((String) child));
        } else {
            content.addElement((NdNamedContent) child);
        }
        return content;
    }

    /** An object of the given interface that answers the named methods, and null otherwise. */
    public static <T> T stub(Class<T> type, Object... answers) {
        // The answers alternate name and value, e.g. ("getName", "scores") maps getName to
        // "scores"; an odd count fails at answers[i + 1]. Lookup is by method name only, so
        // overloads share an answer and call arguments are ignored.
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put((String) answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> {
                    // hashCode and equals use identity, so stubs work as Hashtable keys and in
                    // contains. Otherwise the null from the map could not be returned as the
                    // primitive results of these methods, and the proxy would throw
                    // NullPointerException; the same happens for any unanswered getter with a
                    // primitive return type.
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    // Every other method, toString included, returns the mapped value or null.
                    return map.get(method.getName());
                }));
    }

    /**
     * A null condition is allowed; the writer rule has no condition expression.
     */
    private static NdPromSrlRule rule(NdPromSrlExpression condition, NdPromSrlStatement[] then) {
        NdPromSrlRuleBody body = stub(NdPromSrlRuleBody.class,
                "getSrlRuleCondition", stub(NdPromSrlRuleCondition.class, "getSrlExpression", condition),
                "getSrlRuleActionThen", stub(NdPromSrlRuleActionThen.class, "getSrlStatements", then));
        return stub(NdPromSrlRule.class, "getSrlRuleBody", body);
    }

    @Test
    public void aRuleTriggersTheRuleThatReadsWhatItAssigns() throws Exception {
        // the amount of the loan
        NdNamedContent property = node("member-property", node("identifier", "loan"));
        // The member-property node ends up with the children loan and then amount.
        property.addElement(node("prop-name", "amount"));
        // The same expression object is the writer's assignee and the reader's condition.
        NdPromSrlExpression amount = SrlNodeFactory.createExpression(property, null);
        NdPromSrlStatement setAmount = stub(NdPromSrlAssignment.class,
                "getStatementType", 6, "getAssigneeSrlExpression", amount);
        NdPromSrlRule writer = rule(null, new NdPromSrlStatement[] {setAmount});
        NdPromSrlRule reader = rule(amount, new NdPromSrlStatement[0]);

        // The result maps each triggering rule to a Hashtable whose keys are the rules it
        // triggers.
        Hashtable triggered = new NdPromJavaAnalysisDependentRulesQuery(null)
                .getRulesTriggered(new NdPromSrlRule[] {writer, reader});

        // The key set for the writer is exactly the reader; the writer, whose condition is null,
        // is not among them.
        assertEquals(Collections.singleton(reader), ((Hashtable) triggered.get(writer)).keySet());
    }
}
