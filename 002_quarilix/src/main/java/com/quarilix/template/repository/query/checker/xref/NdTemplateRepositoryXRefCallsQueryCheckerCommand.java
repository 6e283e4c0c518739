/*
 * Decides whether the first context element refers to the argument by walking that element's code
 * and structure. executeInternal picks a visitor by the element's type. Source-level entities have
 * their statements and expressions fed to a CallEvaluator, whose evaluateCall hook passes each
 * called name's resolved element to checkReference. Ruleflow parts look up names and types, or
 * compare their child items directly. checkReference sets the shared found flag the first time a
 * function, ruleset or ruleflow element equals the argument, and executeInternal returns that
 * flag.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowSubprocess;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlObjectEventRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPropertyEventRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.checker.NdDefaultTemplateRepositorySrlExpressionEvaluator;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities;

public class NdTemplateRepositoryXRefCallsQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand {
    /**
     * Expression evaluator that reports each call it meets to its owning command before handing
     * the call back to the base evaluator.
     */
    static class CallEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        private NdTemplateRepositoryXRefCallsQueryCheckerCommand owner;

        /**
         * command receives the reference reports, and parent is passed to the base evaluator's
         * constructor; the owning command supplies itself for both.
         */
        public CallEvaluator(NdTemplateRepositoryXRefCallsQueryCheckerCommand command, NdAbstractTemplateRepositoryXRefQueryCheckerCommand parent) {
            super(parent);
            
            owner = command;

            owner = command;
        }

        public void evaluateCall(NdTemplateRepositorySrlCall call) throws NdTemplateRepositoryQueryException {
            String functionalItemName;

            functionalItemName = call.getFunctionalItemName();

            // This is a static nested class, so lookupElement here is the base evaluator's method,
            // not the command's. A resolved element that is not a function, ruleset or ruleflow
            // element is ignored by checkReference.
            owner.checkReference(lookupElement(functionalItemName));

            // Delegating after the check keeps the base evaluator's normal handling of the call.
            super.evaluateCall(call);
        }
    }

    /**
     * Only checkReference sets this flag and nothing in this class clears it; CalledBy builds a
     * fresh command for each check it runs.
     */
    private boolean found;

    public NdTemplateRepositoryXRefCallsQueryCheckerCommand(NdAbstractTemplateRepositoryXRefQueryCheckerCommand command) {
        super(command);

        found = false;
    }

    /**
     * Field initializers run after the super constructor returns, so this is still null while
     * initQuery runs from that constructor.
     */
    private CallEvaluator evaluator = new CallEvaluator(this, this);

    public NdTemplateRepositoryXRefCallsQueryCheckerCommand() {
        this(null);
    }

    private void checkReference(Object element) {
        // Once a match is found, later references return at once.
        if(found) {
            return;
        }

        // Only functions, rulesets and ruleflow elements can match. Null and every other kind,
        // such as class or named-object entities, fall through and are ignored.
        if(isFunctionOrRuleset(element) || isRuleflowElement(element)) {
            // The element is compared with the argument by equals, not by name.
            if(element.equals(getArgument())) {
                found = true;
            }

            return;
        }
    }

    private void checkReferences(Object[] elements) {
        int count;
        Object element;

        // A null array counts as empty, so no element is checked.
        count = (elements != null) ? elements.length : 0;

        for(int index = 0; index < count; index++) {
            element = elements[index];
            checkReference(element);
        }
    }

    private void checkTypes(NdTemplateRepositorySrlGenericType[] types) throws NdTemplateRepositoryQueryException {
        int count;
        NdTemplateRepositorySrlGenericType type;
        Object element;

        count = (types != null) ? types.length : 0;

        for(int index = 0; index < count; index++) {
            type = types[index];

            // Each declared type is resolved through lookupElement, which returns null unless a
            // subclass overrides it; checkReference ignores null.
            element = lookupElement(type);
            checkReference(element);
        }
    }

    private void checkAssignments(NdTemplateRepositoryRuleflowAssignment[] assignments) throws NdTemplateRepositoryQueryException {
        int count;

        // A null array evaluates nothing.
        count = (assignments != null) ? assignments.length : 0;

        for(int index = 0; index < count; index++) {
            // The expression is evaluated, so the calls inside it are checked.
            evaluator.evaluateExpression(assignments[index].getSrlExpr());
        }
    }

    private void visitClass(NdTemplateRepositorySrlClassEntity entity) throws NdTemplateRepositoryQueryException {
        // Evaluates this class's initializers, then moves to its parent class and repeats until
        // getClassParent returns null. For C extending B extending A, initializers run for C, then
        // B, then A.
        evaluator.evaluateStatements(entity.getInitializerSrlStmts());

        entity = NdTemplateRepositoryQueryCheckerCommandUtilities.getClassParent(entity);

        if(entity != null) {
            visitClass(entity);
        }
    }

    private void visitNamedObject(NdTemplateRepositorySrlNamedObjectEntity entity) throws NdTemplateRepositoryQueryException {
        // The object's own initializers come first, then those of its class and each of that
        // class's ancestors.
        evaluator.evaluateStatements(entity.getInitializerSrlStmts());

        visitClass(NdTemplateRepositoryQueryCheckerCommandUtilities.getClassType(entity));
    }

    private void visitFunction(NdTemplateRepositorySrlFunctionEntity entity) throws NdTemplateRepositoryQueryException {
        evaluator.evaluateStatements(entity.getBodySrlStmts());
    }

    private void visitRuleset(NdTemplateRepositorySrlRulesetEntity entity) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositorySrlRulesetItem[] srlRulesetItems;
        NdTemplateRepositorySrlRulesetItem item;
        NdTemplateRepositorySrlNamedObject object;

        // The item array must be non-null.
        srlRulesetItems = entity.getSrlRulesetItems();

        for(int index = 0; index < srlRulesetItems.length; index++) {
            item = srlRulesetItems[index];

            // Only named-object items are walked, each through its initializers and then its class
            // chain; all other item kinds are skipped.
            if(item instanceof NdTemplateRepositorySrlNamedObjectRulesetItem) {
                object = (NdTemplateRepositorySrlNamedObjectRulesetItem)item;
                
                evaluator.evaluateStatements(object.getInitializerSrlStmts());

                visitClass(NdTemplateRepositoryQueryCheckerCommandUtilities.getClassType(object));
            }
        }
    }

    private void visitRule(NdTemplateRepositorySrlRuleEntity entity) throws NdTemplateRepositoryQueryException {
        // The condition comes first, then the then-statements and else-statements, so a call
        // anywhere in the rule is reported.
        evaluator.evaluateExpression(entity.getSrlRuleBody().getConditionSrlExpr());
        evaluator.evaluateStatements(entity.getSrlRuleBody().getThenSrlStmts());
        evaluator.evaluateStatements(entity.getSrlRuleBody().getElseSrlStmts());
    }

    private void visitObjectEventRule(NdTemplateRepositorySrlObjectEventRuleEntity entity) throws NdTemplateRepositoryQueryException {
        evaluator.evaluateStatements(entity.getBodySrlStmts());
    }

    private void visitPropertyEventRule(NdTemplateRepositorySrlPropertyEventRuleEntity entity) throws NdTemplateRepositoryQueryException {
        evaluator.evaluateStatements(entity.getBodySrlStmts());
    }

    private void visitTask(NdTemplateRepositoryRuleflowTask task) throws NdTemplateRepositoryQueryException {
        Object element;

        // The implementation name, the parameter types and the output variable name are each
        // resolved and compared in turn.
        element = lookupElement(task.getImplementationName());
        checkReference(element);

        checkTypes(task.getParameterSrlGenericTypes());

        element = lookupElement(task.getOutputVariableName());
        checkReference(element);
    }

    private void visitEvent(NdTemplateRepositoryRuleflowEvent event) throws NdTemplateRepositoryQueryException {
        // The condition is walked before the assignment expressions.
        evaluator.evaluateExpression(event.getConditionSrlExpr());

        checkAssignments(event.getAssignments());
    }

    private void visitFlow(NdTemplateRepositoryRuleflowFlow flow) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryRuleflowFlowItem item;
        NdTemplateRepositoryRuleflowFlowItem[] flowItems;

        // The item array must be non-null.
        flowItems = flow.getFlowItems();

        for(int index = 0; index < flowItems.length; index++) {
            item = flowItems[index];

            // Items are compared as objects and not descended into; only tasks, subprocesses,
            // decisions and loops can match, and other item kinds are skipped.
            if(item instanceof NdTemplateRepositoryRuleflowTask || item instanceof NdTemplateRepositoryRuleflowSubprocess || item instanceof NdTemplateRepositoryRuleflowDecision || item instanceof NdTemplateRepositoryRuleflowLoop) {
                checkReference(item);
            }
        }
    }

    private void visitRuleflow(NdTemplateRepositoryRuleflow ruleflow) throws NdTemplateRepositoryQueryException {
        // A ruleflow is checked only through its top-level flow.
        visitFlow(ruleflow.getFlow());
    }

    private void visitDecision(NdTemplateRepositoryRuleflowDecision decision) throws NdTemplateRepositoryQueryException {
        int count;
        NdTemplateRepositoryRuleflowFlow flow;
        NdTemplateRepositoryRuleflowFlow[] flows;

        // Test expressions are walked for calls; branch flows are compared as objects.
        evaluator.evaluateExpressions(decision.getTestSrlExprs());

        flows = decision.getFlows();
        // A null flow array is treated as empty.
        count = (flows != null) ? flows.length : 0;

        for(int index = 0; index < count; index++) {
            flow = flows[index];
            checkReference(flow);
        }
    }

    private void visitLoop(NdTemplateRepositoryRuleflowLoop loop) throws NdTemplateRepositoryQueryException {
        // Loop parts are walked in this order: initializers, test, modifiers, then the body flow.
        checkAssignments(loop.getInitialzers());
        evaluator.evaluateExpression(loop.getTestSrlExpr());
        checkAssignments(loop.getModifiers());
        visitFlow(loop.getFlow());
    }

    private void visitSubprocess(NdTemplateRepositoryRuleflowSubprocess subprocess) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryRuleflow ruleflow;
        Object element;

        // Resolves the subprocess's ruleflow by name. A null result passes the cast and matches
        // nothing, while a non-null element that is not a ruleflow makes the cast throw
        // ClassCastException.
        element = lookupElement(subprocess.getRuleflowName());
        ruleflow = (NdTemplateRepositoryRuleflow)element;

        checkReference(ruleflow);
    }

    private void visitSrlObject(Object element) throws NdTemplateRepositoryQueryException {
        // The first matching branch wins, so an element that passes several of these tests is
        // visited only by the earliest; any other kind does nothing.
        if(element instanceof NdTemplateRepositorySrlClassEntity) {
            visitClass((NdTemplateRepositorySrlClassEntity)element);
        }
        else if(element instanceof NdTemplateRepositorySrlNamedObjectEntity) {
            visitNamedObject((NdTemplateRepositorySrlNamedObjectEntity)element);
        }
        else if(element instanceof NdTemplateRepositorySrlFunctionEntity) {
            visitFunction((NdTemplateRepositorySrlFunctionEntity)element);
        }
        else if(element instanceof NdTemplateRepositorySrlRulesetEntity) {
            visitRuleset((NdTemplateRepositorySrlRulesetEntity)element);
        }
        else if(element instanceof NdTemplateRepositorySrlRuleEntity) {
            visitRule((NdTemplateRepositorySrlRuleEntity)element);
        }
        else if(element instanceof NdTemplateRepositorySrlObjectEventRuleEntity) {
            visitObjectEventRule((NdTemplateRepositorySrlObjectEventRuleEntity)element);
        }
        else if(element instanceof NdTemplateRepositorySrlPropertyEventRuleEntity) {
            visitPropertyEventRule((NdTemplateRepositorySrlPropertyEventRuleEntity)element);
        }
    }

    private void visitRuleflowObject(Object element) throws NdTemplateRepositoryQueryException {
        // As in visitSrlObject, the earliest matching branch handles the element, and an unmatched
        // kind does nothing.
        if(element instanceof NdTemplateRepositoryRuleflowEvent) {
            visitEvent((NdTemplateRepositoryRuleflowEvent)element);
        }
        else if(element instanceof NdTemplateRepositoryRuleflowFlow) {
            visitFlow((NdTemplateRepositoryRuleflowFlow)element);
        }
        else if(element instanceof NdTemplateRepositoryRuleflow) {
            visitRuleflow((NdTemplateRepositoryRuleflow)element);
        }
        else if(element instanceof NdTemplateRepositoryRuleflowLoop) {
            visitLoop((NdTemplateRepositoryRuleflowLoop)element);
        }
        else if(element instanceof NdTemplateRepositoryRuleflowDecision) {
            visitDecision((NdTemplateRepositoryRuleflowDecision)element);
        }
        else if(element instanceof NdTemplateRepositoryRuleflowSubprocess) {
            visitSubprocess((NdTemplateRepositoryRuleflowSubprocess)element);
        }
        else if(element instanceof NdTemplateRepositoryRuleflowTask) {
            visitTask((NdTemplateRepositoryRuleflowTask)element);
        }
    }

    private boolean isFunctionOrRuleset(Object element) {
        boolean result;

        result = false;

        // Ruleflow kinds are tested separately by isRuleflowElement; checkReference accepts a
        // match from either group.
        if(element instanceof NdTemplateRepositorySrlFunctionEntity || element instanceof NdTemplateRepositorySrlRulesetEntity) {
            result = true;
        }

        return result;
    }

    private boolean isSrlScopeElement(Object element) {
        boolean result;

        result = false;

        // These are the same kinds that visitSrlObject dispatches on, so an element passing this
        // test is always handled there.
        if(isFunctionOrRuleset(element) ||
           element instanceof NdTemplateRepositorySrlClassEntity || element instanceof NdTemplateRepositorySrlNamedObjectEntity ||
           element instanceof NdTemplateRepositorySrlRuleEntity ||  element instanceof NdTemplateRepositorySrlObjectEventRuleEntity ||
           element instanceof NdTemplateRepositorySrlPropertyEventRuleEntity) {
            result = true;
        }

        return result;
    }

    private boolean isRuleflowElement(Object element) {
        boolean result;

        result = false;

        // These are the kinds that visitRuleflowObject dispatches on; checkReference also uses
        // this test to let ruleflow elements match the argument.
        if(element instanceof NdTemplateRepositoryRuleflow || element instanceof NdTemplateRepositoryRuleflowEvent ||
           element instanceof NdTemplateRepositoryRuleflowFlow || element instanceof NdTemplateRepositoryRuleflowLoop ||
           element instanceof NdTemplateRepositoryRuleflowDecision || element instanceof NdTemplateRepositoryRuleflowSubprocess ||
           element instanceof NdTemplateRepositoryRuleflowTask) {
            result = true;
        }

        return result;
    }

    private boolean isRuleflowTarget(Object element) {
        // Returns exactly the set tested by isRuleflowElement.
        return isRuleflowElement(element);
    }
    

    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) {
        boolean result;
        Object element;

        result = false;
        // Only the first context element decides applicability; an empty element array throws
        // ArrayIndexOutOfBoundsException.
        element = context.getContextElements()[0];

        if(isSrlScopeElement(element) || isRuleflowTarget(element)) {
            result = true;
        }

        return result;
    }

    public boolean executeInternal() throws NdTemplateRepositoryQueryException {
        boolean result;
        Object element;

        element = getExecutionContext().getContextElements()[0];

        // The two tests are independent, so an element in both sets would be walked by both
        // visitors before found is read.
        if(isSrlScopeElement(element)) {
            visitSrlObject(element);
        }

        if(isRuleflowTarget(element)) {
            visitRuleflowObject(element);
        }

        // The result is false unless some visited reference equalled the argument.
        result = found;
        return result;
    }
}
