/*
 * Finds where a flow element reads the query's source. Types, implementations, output variables
 * and nested items are looked up and passed to checkCrossReference. Expressions, tests, conditions
 * and abort statements go to the shared expression evaluator. Before evaluating, each entry point
 * clears the evaluator's local variables and reloads those declared by every ruleflow or loop on
 * the target's parent chain, so names in expressions can resolve to them. Events also push their
 * looked-up element as the evaluator's current it while their parts are checked. executeInternal
 * returns the inherited hasCrossRef flag.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdPromEntityNode;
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
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowParameter;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowValue;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefFlowReadsQueryPrimitive extends NdPromXRefSubReadsQueryPrimitive {
    public NdPromXRefFlowReadsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
        super(parent);
    }

    /**
     * For each variable, the generic type behind its declared flow type is looked up and checked,
     * and its optional initial value expression is evaluated; a null array is treated as empty.
     */
    private void checkVariables(NdPromFlowVariable[] variables)
        throws NdRomQueryException {
        int len = variables == null ? 0 : variables.length;
        for (int i = 0; i < len; i++) {
            checkCrossReference(lookupElement(variables[i].getFlowType()
                    .getSrlGenericType()));
            NdPromFlowValue value = variables[i].getFlowValue();
            if (value != null) {
                exprEvaluator.evaluateExpression(value.getSrlExpression());
            }
        }
    }

    private void checkAssignments(NdPromFlowAssignment[] assignments)
        throws NdRomQueryException {
        int i = 0;
        int len = assignments.length;
        while (i < len) {
            NdPromSrlExpression exp = assignments[i].getFlowAssignmentBody().getSrlExpression();
            // A body that is the bare it expression stands for the evaluator's current it, which
            // checkEvent sets through pushCurrentIt. That element is checked directly instead of
            // evaluating the expression.
            if (exp instanceof NdPromSrlIt) {
                checkCrossReference(exprEvaluator.getCurrentIt());
            } else {
                exprEvaluator.evaluateExpression(exp);
            }
            i++;
        }
    }

    private void checkAssignmentsContainer(NdPromFlowAssignmentsContainer container)
        throws NdRomQueryException {
        if (container != null) {
            checkAssignments(container.getFlowAssignments());
        }

    }

    /**
     * Starts at obj itself and follows getParent, adding the variables of every ruleflow or loop
     * it meets. For a decision whose parent chain holds a loop and then a ruleflow, the loop's
     * variables are added first and the ruleflow's after.
     */
    private void addLocalVarsOfAncestors(NdPromEntityNode obj) {
        NdPromEntityNode currentObject = obj;
        while (currentObject != null) {
            if (currentObject instanceof NdPromFlowRuleflow) {
                NdPromFlowVariable[] vars = ((NdPromFlowRuleflow) currentObject).getFlowVariables();
                int i = 0;
                int len = vars == null ? 0 : vars.length;
                while (i < len) {
                    exprEvaluator.addLocalVar(vars[i]);
                    i++;
                }
            } else if (currentObject instanceof NdPromFlowLoop) {
                NdPromFlowVariable[] vars = ((NdPromFlowLoop) currentObject).getFlowVariables();
                int i = 0;
                int len = vars == null ? 0 : vars.length;
                while (i < len) {
                    exprEvaluator.addLocalVar(vars[i]);
                    i++;
                }
            }
            // The walk ends once getParent returns null at the top of the chain.
            currentObject = currentObject.getParent();
        }
    }


    /**
     * The test is evaluated against the locals already loaded, so callers must prepare them first,
     * as checkDecision and executeInternal do. The branch's flow object itself, not its items, is
     * then checked as a reference.
     */
    private void checkBranch(NdPromFlowDecisionBranch branch) throws NdRomQueryException {
        NdPromFlowFlow flow = branch.getFlowFlow();
        exprEvaluator.evaluateExpression(branch.getFlowTest().getSrlExpression());
        checkCrossReference(flow);
    }

    private void checkDecision(NdPromFlowDecision decision)
        throws NdRomQueryException {
        // Resetting before reloading keeps locals left by an earlier target out of this decision's
        // scope.
        exprEvaluator.resetLocalVars();
        addLocalVarsOfAncestors(decision);

        NdPromFlowDecisionBranch[] branches = decision.getFlowDecisionBranches();
        if (branches != null) {
            for (int i = 0; i < branches.length; i++) {
                checkBranch(branches[i]);
            }
        }
    }

    /**
     * Each item is checked as a reference in itself and is not descended into; a null item array
     * is treated as empty.
     */
    private void checkFlow(NdPromFlowFlow flow) throws NdRomQueryException {
        NdPromFlowFlowItem[] items = flow.getFlowFlowItems();
        int len = items == null ? 0 : items.length;
        for (int i = 0; i < len; i++) {
            checkCrossReference(items[i]);
        }


    }

    private void checkTask(NdPromFlowTask task) throws NdRomQueryException {
        exprEvaluator.resetLocalVars();
        addLocalVarsOfAncestors(task);

        // The implementation name is resolved through lookupElement and checked, and then each
        // parameter's generic type is checked.
        checkCrossReference(lookupElement(task.getImplementation()));
        checkReadsFromTypes(task.getFlowParameters());

        NdPromFlowOutput output = task.getFlowOutput();
        // The output is optional at two levels, with no output element or an output without a
        // variable name; either way nothing is looked up.
        String outputVar = output == null ? null : output.getOutputVariable();
        if (outputVar != null) {
            checkCrossReference(lookupElement(outputVar));
        }

        // check task inputs
        NdPromFlowInput[] inputs = task.getFlowInputs();
        // Input expressions are evaluated with the task's ancestor locals loaded above.
        for (int i = 0; i < inputs.length; i++) {
            exprEvaluator.evaluateExpression(inputs[i].getSrlExpression());
        }
    }

    private void checkLoop(NdPromFlowLoop loop)
        throws NdRomQueryException {

        exprEvaluator.resetLocalVars();
        addLocalVarsOfAncestors(loop);

        NdPromFlowVariable[] vars = loop.getFlowVariables();
        int i = 0;
        int len = vars == null ? 0 : vars.length;
        while (i < len) {
            exprEvaluator.addLocalVar(vars[i]);
            i++;
        }
        // The loop's parts are taken in order: initializer assignments, variable types and initial
        // values, modify assignments, the optional test, then the body's items as references.
        checkAssignmentsContainer(loop.getFlowInitialize());
        checkVariables(loop.getFlowVariables());
        checkAssignmentsContainer(loop.getFlowModify());
        NdPromFlowTest test = loop.getFlowTest();
        if (test != null) {
            exprEvaluator.evaluateExpression(test.getSrlExpression());
        }

        checkFlow(loop.getFlowFlow());
    }

    private void checkEvent(NdPromFlowEvent event) throws NdRomQueryException {
        // The element named by the event becomes the current it while its assignments and
        // condition are processed, so it bodies in checkAssignments resolve to that element.
        exprEvaluator.pushCurrentIt(lookupElement(event.getName()));

        checkAssignments(event.getFlowAssignments());

        NdPromFlowCondition when = event.getFlowCondition();
        if (when != null) {
            exprEvaluator.evaluateExpression(when.getSrlExpression());
        }
        // Popping gives the caller back whichever current it was in place before this event.
        exprEvaluator.popCurrentIt();
    }

    private void checkEventset(NdPromFlowEventset eventset)
        throws NdRomQueryException {
        // Locals are loaded once for the whole eventset and shared by all of its events, since
        // checkEvent does not reset them.
        exprEvaluator.resetLocalVars();
        addLocalVarsOfAncestors(eventset);

        NdPromFlowEvent[] events = eventset.getFlowEvents();
        for (int i = 0; i < events.length; i++) {
            checkEvent(events[i]);
        }
    }

    private void checkRuleflow(NdPromFlowRuleflow ruleflow)
        throws NdRomQueryException {

        // Locals are reset and loaded from the ruleflow upward, and they stay in place for the
        // events checked at the end.
        exprEvaluator.resetLocalVars();
        addLocalVarsOfAncestors(ruleflow);

        checkVariables(ruleflow.getFlowVariables());

        checkFlow(ruleflow.getFlowFlow());

        // The abort part is optional and holds statements, so it goes through evaluateStatements
        // rather than evaluateExpression.
        NdPromFlowAbort abort = ruleflow.getFlowAbort();
        if (abort != null) {
            exprEvaluator.evaluateStatements(abort.getSrlStatements());
        }

        NdPromFlowEvent[] events = ruleflow.getFlowEvents();
        int len = events == null ? 0 : events.length;
        for (int i = 0; i < len; i++) {
            checkEvent(events[i]);
        }


    }

    /**
     * Check types of an array of (flow) parameters. Check cross reference
     * info for each type.
     */
    protected void checkReadsFromTypes(NdPromFlowParameter[] parameters)
        throws NdRomQueryException {
        // A null parameter array gives len 0, so nothing is checked.
        int len = parameters == null ? 0 : parameters.length;
        for (int i = 0; i < len; i++) {
            checkCrossReference(lookupElement(parameters[i].getSrlGenericType()));
        }
    }

    protected boolean executeInternal() throws NdRomQueryException {
        Object target = getTarget();
        // checkBranch and checkEvent do not prepare locals themselves, so for those two target
        // types this dispatch resets and reloads the ancestor variables before calling them. The
        // other handlers do this on their own.
        if (target instanceof NdPromFlowTask) {
            checkTask((NdPromFlowTask) target);
        } else if (target instanceof NdPromFlowDecision) {
            checkDecision((NdPromFlowDecision) target);
        } else if (target instanceof NdPromFlowDecisionBranch) {
            exprEvaluator.resetLocalVars();
            addLocalVarsOfAncestors((NdPromFlowDecisionBranch) target);
            checkBranch((NdPromFlowDecisionBranch) target);
        } else if (target instanceof NdPromFlowRuleflow) {
            checkRuleflow((NdPromFlowRuleflow) target);
        } else if (target instanceof NdPromFlowLoop) {
            checkLoop((NdPromFlowLoop) target);
        } else if (target instanceof NdPromFlowEvent) {
          exprEvaluator.resetLocalVars();
          addLocalVarsOfAncestors((NdPromFlowEvent) target);
          checkEvent((NdPromFlowEvent) target);
        } else if (target instanceof NdPromFlowEventset) {
            checkEventset((NdPromFlowEventset) target);
        }
        return hasCrossRef;
    }

    /**
     * @return true if target is a flow Decision, Task, Ruleflow, Loop,
     *         Event, Eventset, or DecisionBranch
     */
    public boolean isApplicable(Object target) {
        return (target instanceof NdPromFlowDecision) ||
                (target instanceof NdPromFlowDecisionBranch) ||
                (target instanceof NdPromFlowLoop) ||
                (target instanceof NdPromFlowRuleflow) ||
                (target instanceof NdPromFlowTask) ||
                (target instanceof NdPromFlowEvent) ||
                (target instanceof NdPromFlowEventset);
    }

}
