/*
 * Walks the repository elements under a scope depth first, using an explicit stack instead of
 * recursion. The constructor pushes the scope's direct elements. Each next pops one item and
 * pushes its children, so a child is returned before the siblings still waiting below it.
 * Rulesets, class entities, named objects, ruleflows, decisions, loops, event sets and flows have
 * children; any other item is a leaf. Items pushed later are popped earlier, so siblings come back
 * in the reverse of their array or enumeration order.
 */
package com.quarilix.template.repository.query.java.iterator;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEventset;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryIterator;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;

public class NdJavaTemplateRepositoryQueryIterator implements NdTemplateRepositoryQueryIterator {
    public NdJavaTemplateRepositoryQueryIterator(NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {
        populateTopLevelItems(scope);
    }

    /**
     * The field initializer runs before the constructor body, so the stack already exists when
     * populateTopLevelItems fills it, even though it is declared after the constructor.
     */
    private Stack stack = new Stack();

    /**
     * A null array counts as empty. Null entries inside an array are still pushed and later
     * returned by next as null, and updateStackFromItem ignores them.
     */
    private void pushAll(Object[] items) {
        int len = (items != null ? items.length : 0);
        for (int i = 0; i < len; i++) {
            stack.push(items[i]);
        }
    }

    /**
     * The checks run in this order and the first matching type wins; a null or unlisted item
     * pushes nothing.
     */
    private void updateStackFromItem(Object item) {
        if (item instanceof NdTemplateRepositorySrlRulesetEntity) {
            updateStackFromRuleset((NdTemplateRepositorySrlRulesetEntity) item);
        } else if (item instanceof NdTemplateRepositorySrlClassEntity) {
            updateStackFromClass((NdTemplateRepositorySrlClassEntity) item);
        } else if (item instanceof NdTemplateRepositorySrlNamedObject) {
            updateStackFromNamedObject((NdTemplateRepositorySrlNamedObject) item);
        } else if (item instanceof NdTemplateRepositoryRuleflow) {
            updateStackFromRuleflow((NdTemplateRepositoryRuleflow) item);
        } else if (item instanceof NdTemplateRepositoryRuleflowDecision) {
            updateStackFromRuleflowDecision((NdTemplateRepositoryRuleflowDecision) item);
        } else if (item instanceof NdTemplateRepositoryRuleflowLoop) {
            updateStackFromRuleflowLoop((NdTemplateRepositoryRuleflowLoop) item);
        } else if (item instanceof NdTemplateRepositoryRuleflowEventset) {
            updateStackFromRuleflowEventset((NdTemplateRepositoryRuleflowEventset) item);
        } else if (item instanceof NdTemplateRepositoryRuleflowFlow) {
            updateStackFromRuleflowFlow((NdTemplateRepositoryRuleflowFlow) item);
        }
    }

    protected void populateTopLevelItems(NdTemplateRepositoryElement parent) throws NdTemplateRepositoryQueryException {
        //Fill up the stack.
        for (Enumeration e = NdTemplateRepositoryQueryCheckerCommandUtilities.getElements(parent).elements(); e.hasMoreElements();) {
            stack.push(e.nextElement());
        }
    }

    protected void updateStackFromRuleset(NdTemplateRepositorySrlRulesetEntity ruleset) {
        pushAll(ruleset.getSrlRulesetItems());
    }

    protected void updateStackFromClass(NdTemplateRepositorySrlClassEntity cls) {
        pushAll(cls.getSrlProperties());
    }

    protected void updateStackFromNamedObject(NdTemplateRepositorySrlNamedObject nobj) {
        pushAll(nobj.getSrlProperties());
    }

    protected void updateStackFromRuleflow(NdTemplateRepositoryRuleflow ruleflow) {
        pushAll(ruleflow.getEvents());
        // The single flow is wrapped so pushAll can be reused. It is pushed after the events and
        // is therefore returned before them.
        pushAll(new Object[]{ruleflow.getFlow()});
    }

    protected void updateStackFromRuleflowDecision(NdTemplateRepositoryRuleflowDecision decision) {
        pushAll(decision.getFlows());
    }

    protected void updateStackFromRuleflowLoop(NdTemplateRepositoryRuleflowLoop loop) {
        pushAll(new Object[]{loop.getFlow()});
    }

    protected void updateStackFromRuleflowEventset(NdTemplateRepositoryRuleflowEventset eventset) {
        pushAll(eventset.getEvents());
    }

    protected void updateStackFromRuleflowFlow(NdTemplateRepositoryRuleflowFlow flow) {
        pushAll(flow.getFlowItems());
    }

    public boolean hasNext() {
        return stack.empty() ? false : true;
    }

    /**
     * Example: scope elements [A, B], where A is a ruleset with items [a1, a2] and B is a leaf.
     * The calls return B, then A (which pushes a1 and a2), then a2, then a1. On an empty stack it
     * returns null instead of throwing, so callers should check hasNext, since null may also be a
     * pushed entry.
     */
    public Object next() {
        Object item = null;
        try {
            item = stack.pop();
            updateStackFromItem(item);
        } catch (EmptyStackException e) {
            // ignore it
        }
        return item;
    }
}
