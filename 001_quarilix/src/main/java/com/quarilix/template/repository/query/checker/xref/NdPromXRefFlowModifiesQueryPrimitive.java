/*
 * Walks a flow target looking for places where the query's source is written. Each assignment's
 * assignee is looked up and passed to checkCrossReference while the inherited modifying flag is
 * true. The assignment body is then handed to the shared expression evaluator. checkTarget
 * dispatches on the target's type, and checkFlow and checkFlowItem recurse through decisions,
 * eventsets and loops. Flow items of other types are passed over. executeInternal returns the
 * inherited hasCrossRef flag once the walk ends.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainer;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * NdPromXRefFlowModifiesQueryPrimitive checks for ModifiesReferential
 * relationship for flow.
 */
public class NdPromXRefFlowModifiesQueryPrimitive extends NdPromXRefSubModifiesQueryPrimitive {


    public NdPromXRefFlowModifiesQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
        super(parent);
    }

    /**
     * For each assignment, the modifying flag is switched on only around the assignee check and
     * then put back to its saved value. With two assignments and a saved value of false, the flag
     * goes false, true, false, true, false.
     */
    private void checkAssignments(NdPromFlowAssignment[] assignments)
            throws NdRomQueryException {
        int len = assignments.length;
        boolean origMod = false;
        Object referringObject;
        for (int i = 0; i < len; i++) {
            origMod = isModifying();
            setModifying(true);
            referringObject = lookupElement(assignments[i].getAssignee());
            checkCrossReference(referringObject);
            // The flag is restored before the body is evaluated, so the right-hand side is
            // evaluated with the caller's flag rather than as a write.
            setModifying(origMod);
            exprEvaluator.evaluateExpression(assignments[i]
                    .getFlowAssignmentBody().getSrlExpression());
        }
    }

    private void checkAssignmentsContainer(
            NdPromFlowAssignmentsContainer container)
            throws NdRomQueryException {

        // Loop initialize and modify sections may be absent, so a null container is skipped
        // instead of being dereferenced.
        if (container != null) {
            checkAssignments(container.getFlowAssignments());
        }
    }

    private void checkFlow(NdPromFlowFlow flow) throws NdRomQueryException {
        NdPromFlowFlowItem[] items = flow.getFlowFlowItems();
        for (int i = 0; i < items.length; i++) {
            checkFlowItem(items[i]);
        }
    }

    private void checkDecision(NdPromFlowDecision decision)
            throws NdRomQueryException {
        NdPromFlowDecisionBranch[] branches = decision.getFlowDecisionBranches();
        // A null branch array gives br = 0, so the flows array is empty and no flow is checked.
        int br = branches == null ? 0 : branches.length;
        NdPromFlowFlow[] flows = new NdPromFlowFlow[br];

        for (int j = 0; j < br; j++) {
            // Branch flows are gathered first and checked in a second pass; each one is then
            // walked item by item through checkFlow.
            flows[j] = branches[j].getFlowFlow();
        }
        for (int i = 0; i < flows.length; i++) {
            checkFlow(flows[i]);
        }
    }

    private void checkEventset(NdPromFlowEventset eventset)
            throws NdRomQueryException {
        NdPromFlowEvent[] events = eventset.getFlowEvents();
        for (int i = 0; i < events.length; i++) {
            checkEvent(events[i]);
        }
    }

    /**
     * Initializer assignments come first, then the per-iteration modify assignments, then the loop
     * body.
     */
    private void checkLoop(NdPromFlowLoop loop) throws NdRomQueryException {
        checkAssignmentsContainer(loop.getFlowInitialize());
        checkAssignmentsContainer(loop.getFlowModify());
        checkFlow(loop.getFlowFlow());
    }

    private void checkEvent(NdPromFlowEvent event) throws NdRomQueryException {
        checkAssignments(event.getFlowAssignments());
    }

    private void checkRuleflow(NdPromFlowRuleflow ruleflow)
            throws NdRomQueryException {
        // The main flow is walked before the ruleflow's own events.
        checkFlow(ruleflow.getFlowFlow());

        NdPromFlowEvent[] events = ruleflow.getFlowEvents();

        // Events are optional on a ruleflow; a null array gives len 0.
        int len = events == null ? 0 : events.length;
        for (int i = 0; i < len; i++) {
            checkEvent(events[i]);
        }
    }

    /**
     * Only decisions, eventsets and loops are descended into; any other item type produces no
     * check.
     */
    private void checkFlowItem(NdPromFlowFlowItem item)
            throws NdRomQueryException {
        if (item instanceof NdPromFlowDecision) {
            checkDecision((NdPromFlowDecision) item);
        } else if (item instanceof NdPromFlowEventset) {
            checkEventset((NdPromFlowEventset) item);
        } else if (item instanceof NdPromFlowLoop) {
            checkLoop((NdPromFlowLoop) item);
        }

    }

    /**
     * NdPromFlowFlowItem is tested before NdPromFlowFlow, so an object that is both goes through
     * checkFlowItem.
     */
    private void checkTarget(Object target) throws NdRomQueryException {
        if (target instanceof NdPromFlowRuleflow) {
            checkRuleflow((NdPromFlowRuleflow) target);
        } else if (target instanceof NdPromFlowFlowItem) {
            checkFlowItem((NdPromFlowFlowItem) target);
        } else if (target instanceof NdPromFlowFlow) {
            checkFlow((NdPromFlowFlow) target);
        } else if (target instanceof NdPromFlowEvent) {
            checkEvent((NdPromFlowEvent) target);
        }
    }

    /**
     * Adds no state of its own; all resetting is left to the superclass.
     */
    protected void resetCommand(Object source, Object target) {
        super.resetCommand(source, target);
    }


    protected boolean executeInternal() throws NdRomQueryException {
        checkTarget(getTarget());
        return hasCrossRef;
    }

    /**
     * @return true if element is a rule flow object
     */
    public boolean isApplicable(Object target) {
        return (target instanceof NdPromFlowRuleflow);
    }

}
