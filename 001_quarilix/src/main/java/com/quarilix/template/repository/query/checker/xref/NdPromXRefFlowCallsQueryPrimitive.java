/*
 * Decides whether a ruleflow element calls the query argument, walking flow entities by kind.
 * Tasks report their implementation and subprocesses the ruleflow they name, both through
 * checkCrossReference. Flows report each task, subprocess, decision, loop or eventset item, and
 * decisions report each branch's flow, the same way. Conditions, assignments, inputs, tests,
 * variable values and abort statements are walked by FlowExpressionEvaluator, which reports the
 * element named by each call. executeInternal runs one walk for a flow-entity target and returns
 * the inherited hasCrossRef flag.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowAbort;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainer;
import com.quarilix.template.repository.objects.flow.NdPromFlowCondition;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowInput;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowValue;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdRomQueryPrimitive;

public class NdPromXRefFlowCallsQueryPrimitive
extends NdPromXRefSubCallsQueryPrimitive {

    /**
     * Created in the constructor with this object as owner, so every call found in expressions is
     * reported back here.
     */
    private FlowExpressionEvaluator evaluator;

    /**
     * Expression walker that reports called functional items to its owner.
     */
    static final class FlowExpressionEvaluator extends NdPromDefaultSrlExpressionEvaluator {
        private final NdPromXRefFlowCallsQueryPrimitive owner;

        public FlowExpressionEvaluator(NdPromXRefFlowCallsQueryPrimitive owner,
                NdRomQueryPrimitive queryPrimitive) {
            super(queryPrimitive);
            this.owner = owner;
        }

        /**
         * Reports the element the function name resolves to, then defers to the default handling
         * of the call.
         */
        public void evaluateCall(NdPromSrlCall obj) throws NdRomQueryException {
            String functionName = obj.getFunctionalItemName();
            owner.checkCrossReference(lookupElement(functionName));

            super.evaluateCall(obj);
        }
    }

    /**
     * super(parent) must run first; the evaluator is created right after, before any walk can use
     * it.
     */
    public NdPromXRefFlowCallsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
        super(parent);

        initEvaluator();
    }

    private void initEvaluator() {
        evaluator = new FlowExpressionEvaluator(this, this);
    }

    /**
     * Walks the expression of each assignment body in array order. The array, each assignment and
     * each body must be non-null.
     */
    private void evaluateAssignments(NdPromFlowAssignment[] assignments) throws NdRomQueryException {
        for (int i = 0, isize = assignments.length; i < isize; ++i) {
            evaluator.evaluateExpression(assignments[i].getFlowAssignmentBody().getSrlExpression());
        }
    }

    /**
     * A null container is skipped, which lets loops omit initialize or modify parts.
     */
    private void evaluateAssignmentsContainer(NdPromFlowAssignmentsContainer container) throws NdRomQueryException {
        if (container != null) {
            evaluateAssignments(container.getFlowAssignments());
        }
    }

    /**
     * The implementation name is resolved and reported before the task's input expressions are
     * walked, and it is reported even when the lookup yields null. getFlowInputs must return an
     * array.
     */
    private void evaluateTask(NdPromFlowTask task) throws NdRomQueryException {
        Object obj = lookupElement(task.getImplementation());

        checkCrossReference(obj);

        NdPromFlowInput[] inputs = task.getFlowInputs();

        for (int i = 0; i < inputs.length; i++) {
            evaluator.evaluateExpression(inputs[i].getSrlExpression());
        }
    }

    /**
     * The condition is optional, but the event's assignment array is walked without a null check.
     */
    private void evaluateEvent(NdPromFlowEvent event) throws NdRomQueryException {
        NdPromFlowCondition condition = event.getFlowCondition();
        if (condition != null) {
            evaluator.evaluateExpression(condition.getSrlExpression());
        }
        evaluateAssignments(event.getFlowAssignments());
    }

    /**
     * Items are reported themselves rather than walked. Only tasks, subprocesses, decisions, loops
     * and eventsets are reported, and other items are skipped. A null item array counts as empty,
     * but the flow itself must be non-null.
     */
    private void evaluateFlow(NdPromFlowFlow flow) throws NdRomQueryException {
        NdPromFlowFlowItem[] flowItems = flow.getFlowFlowItems();
        int flowItemsSize = (flowItems != null) ? flowItems.length : 0;

        for (int i = 0; i < flowItemsSize; ++i) {
            NdPromFlowFlowItem flowItem = flowItems[i];

            if ((flowItem instanceof NdPromFlowTask)
                || (flowItem instanceof NdPromFlowSubprocess)
                || (flowItem instanceof NdPromFlowDecision)
                || (flowItem instanceof NdPromFlowLoop)
                || (flowItem instanceof NdPromFlowEventset)) {
                checkCrossReference(flowItem);
            }
        }
    }

    /**
     * Order: abort statements, events, variable initial values, then the main flow. The abort part
     * and the variable array may be null, but the events must be a non-null array and the main
     * flow must be present.
     */
    private void evaluateRuleflow(NdPromFlowRuleflow ruleflow) throws NdRomQueryException {
        NdPromFlowAbort abort = ruleflow.getFlowAbort();
        if (abort != null) {
            evaluator.evaluateStatements(abort.getSrlStatements());
        }

        NdPromFlowEvent[] events = ruleflow.getFlowEvents();
        for (int i = 0; i < events.length; i++) {
            evaluateEvent(events[i]);
        }

        NdPromFlowVariable[] variables = ruleflow.getFlowVariables();
        for (int i = 0; variables != null && i < variables.length; i++){
            NdPromFlowValue value = variables[i].getFlowValue();
            if (value != null) {
                evaluator.evaluateExpression(value.getSrlExpression());
            }
        }

        evaluateFlow(ruleflow.getFlowFlow());
    }

    /**
     * A branch passed on its own has its flow walked, unlike evaluateDecision, which only reports
     * each branch's flow.
     */
    private void evaluateDecisionBranch(NdPromFlowDecisionBranch branch) throws NdRomQueryException {
        evaluateFlow(branch.getFlowFlow());
    }

    /**
     * For each branch, the test expression is walked and then the branch's flow is reported as a
     * whole. A decision with no branch array does nothing, but each branch must have a test.
     */
    private void evaluateDecision(NdPromFlowDecision decision) throws NdRomQueryException {
        NdPromFlowDecisionBranch[] branches = decision.getFlowDecisionBranches();

        if (branches != null) {
            for (int i = 0; i < branches.length; i++) {
                evaluator.evaluateExpression(branches[i].getFlowTest().getSrlExpression());
                checkCrossReference(branches[i].getFlowFlow());
            }
        }
    }

    /**
     * Walks the initialize assignments, the test, the modify assignments, the variable values and
     * finally the body flow. Everything but the body flow may be null.
     */
    private void evaluateLoop(NdPromFlowLoop loop) throws NdRomQueryException {

        evaluateAssignmentsContainer(loop.getFlowInitialize());

        NdPromFlowTest test = loop.getFlowTest();
        if (test != null) {
            evaluator.evaluateExpression(test.getSrlExpression());
        }

        evaluateAssignmentsContainer(loop.getFlowModify());

        NdPromFlowVariable[] variables = loop.getFlowVariables();

        for (int i = 0; variables != null && i < variables.length; i++){
            NdPromFlowValue value = variables[i].getFlowValue();
            if (value != null) {
                evaluator.evaluateExpression(value.getSrlExpression());
            }
        }
        evaluateFlow(loop.getFlowFlow());
    }

    /**
     * The resolved element is cast to a ruleflow, so the name must resolve to a ruleflow or to
     * null; any other type makes the cast throw ClassCastException.
     */
    private void evaluateSubprocess(NdPromFlowSubprocess obj) throws NdRomQueryException {
        NdPromFlowRuleflow ruleflow = (NdPromFlowRuleflow) lookupElement(obj.getRuleflowName());

        checkCrossReference(ruleflow);
    }

    /**
     * Walks each event as evaluateEvent does for one; the event array must be non-null.
     */
    private void evaluateEventset(NdPromFlowEventset eventset) throws NdRomQueryException {
        NdPromFlowEvent[] events = eventset.getFlowEvents();
        for (int i = 0; i < events.length; i++) {
            evaluateEvent(events[i]);
        }
    }

    /**
     * Dispatches by kind in this order; an object of none of these kinds is ignored.
     */
    private void evaluateFlowEntity(Object obj) throws NdRomQueryException {

        if (obj instanceof NdPromFlowEvent) {
            evaluateEvent((NdPromFlowEvent)obj);
        }
        else if (obj instanceof NdPromFlowFlow) {
            evaluateFlow((NdPromFlowFlow)obj);
        }
        else if (obj instanceof NdPromFlowRuleflow) {
            evaluateRuleflow((NdPromFlowRuleflow)obj);
        }
        else if (obj instanceof NdPromFlowLoop) {
            evaluateLoop((NdPromFlowLoop)obj);
        }
        else if (obj instanceof NdPromFlowDecision) {
            evaluateDecision((NdPromFlowDecision)obj);
        }
        else if (obj instanceof NdPromFlowDecisionBranch) {
            evaluateDecisionBranch((NdPromFlowDecisionBranch)obj);
        }
        else if (obj instanceof NdPromFlowSubprocess) {
            evaluateSubprocess((NdPromFlowSubprocess)obj);
        }
        else if (obj instanceof NdPromFlowTask) {
            evaluateTask((NdPromFlowTask)obj);
        }
        else if (obj instanceof NdPromFlowEventset) {
            evaluateEventset((NdPromFlowEventset)obj);
        }
    }

    /**
     * These are the kinds evaluateFlowEntity handles. isFlowEntity uses the same set, so every
     * target that passes it reaches a branch there.
     */
    protected static boolean isCalledFlowEntity(Object obj) {

        return obj instanceof NdPromFlowRuleflow ||
                obj instanceof NdPromFlowEvent ||
                obj instanceof NdPromFlowFlow ||
                obj instanceof NdPromFlowLoop ||
                obj instanceof NdPromFlowDecision ||
                obj instanceof NdPromFlowDecisionBranch ||
                obj instanceof NdPromFlowSubprocess ||
                obj instanceof NdPromFlowTask ||
                obj instanceof NdPromFlowEventset;
    }

    protected static boolean isFlowEntity(Object obj) {

        return isCalledFlowEntity(obj);
    }

    /**
     * Targets that are not flow entities are not walked. The inherited hasCrossRef flag is
     * returned as it stands after the walk.
     */
    public boolean executeInternal() throws NdRomQueryException {

        Object target = getTarget();

        if (isFlowEntity(target)) {
            evaluateFlowEntity(target);
        }

        return hasCrossRef;
    }
}
