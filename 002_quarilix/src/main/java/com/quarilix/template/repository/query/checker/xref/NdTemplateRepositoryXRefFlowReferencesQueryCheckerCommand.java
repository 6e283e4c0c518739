/*
 * Decides whether a ruleflow-related element refers to the query argument. It walks the element
 * tree from the first context element and compares what it finds with the argument by identity.
 * The walk goes from a ruleflow into its variables, flow and events, and from a flow through
 * decisions, eventsets, loops and tasks. It sets one flag that only ever turns from false to true.
 * If the walk leaves the flag false, a nested evaluator runs the body of the element named main
 * and records any executeAgent call, and that record becomes the result.
 */
package com.quarilix.template.repository.query.checker.xref;

public class NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand
    extends com.quarilix.template.repository.query.checker.xref.NdAbstractTemplateRepositoryXRefQueryCheckerCommand
{
    /**
     * Expression evaluator that works like its base but records whether any evaluated call's
     * functional item name is exactly executeAgent.
     */
    static class
    ExecuteAgentDetector
        extends com.quarilix.template.repository.query.checker.NdDefaultTemplateRepositorySrlExpressionEvaluator
    {
        private com.quarilix.template.repository.query.checker.xref.NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand command;
        /**
         * Starts false and is only ever set to true, so once a matching call is seen it stays true
         * for the life of this detector.
         */
        private boolean agentExecuted;

        public
        ExecuteAgentDetector(com.quarilix.template.repository.query.checker.xref.NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand command,
            com.quarilix.template.repository.query.checker.xref.NdAbstractTemplateRepositoryXRefQueryCheckerCommand parentCommand)
        {
            super(parentCommand);
            this.command = command;
            this.command = command;
            this.agentExecuted = false;
        }

        public boolean
        getAgentExecuted()
        {
            return this.agentExecuted;
        }

        /**
         * The name check runs before the super call, so the flag is set even if evaluating the
         * call then throws. The call itself is still evaluated by the base evaluator.
         */
        public void
        evaluateCall(com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall call)
            throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
        {
            if (call.getFunctionalItemName().equals("executeAgent"))
                this.agentExecuted = true;
            super.evaluateCall(call);
        }
    }

    /**
     * Built during field initialization with this command in both roles, and only the second one
     * reaches the base evaluator. As a field, the same detector is reused by every executeInternal
     * call on this command.
     */
    private com.quarilix.template.repository.query.checker.xref.NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand.ExecuteAgentDetector evaluator =
        new com.quarilix.template.repository.query.checker.xref.NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand.ExecuteAgentDetector(this, this);

    /**
     * Result flag shared by all scan methods, which can only set it. The walk therefore never
     * stops early, and a later branch cannot clear an earlier match.
     */
    private boolean argumentFound;

    public
    NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand()
    {
        this(null);
    }

    public
    NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand(com.quarilix.template.repository.query.checker.xref.NdAbstractTemplateRepositoryXRefQueryCheckerCommand command)
    {
        super(command);
        this.argumentFound = false;
    }

    /**
     * Compares by reference, not equals, so only the argument object itself counts. The null check
     * keeps a null lookup result from matching a null argument.
     */
    private void
    markIfArgument(Object object)
    {
        if (getArgument() != null && object == getArgument())
            this.argumentFound = true;
    }

    /**
     * A null array is treated like an empty one, so nothing is marked.
     */
    private void
    scanVariables(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowVariable[] variables)
    {
        int variableCount = variables != null ? variables.length : 0;

        for (int varI = 0; varI < variableCount; varI++)
        {
            this.markIfArgument(variables[varI]);
        }
    }

    /**
     * Each assignee is a name resolved through lookupElement, and the resolved element, not the
     * assignment, is compared with the argument. A null array scans nothing.
     */
    private void
    scanAssignments(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowAssignment[] assignments)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        int assignmentCount = assignments != null ? assignments.length : 0;

        for (int assignI = 0; assignI < assignmentCount; assignI++)
        {
            this.markIfArgument(this.lookupElement(assignments[assignI].getAssignee()));
        }
    }

    /**
     * Scans each outgoing flow of the decision in order; the decision object itself is never
     * compared with the argument.
     */
    private void
    scanDecision(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision decision)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow[] flows = decision.getFlows();

        for (int flowI = 0; flowI < flows.length; flowI++)
        {
            this.scanFlow(flows[flowI]);
        }
    }

    /**
     * Each event in the set is scanned the same way as an event given directly as the root.
     */
    private void
    scanEventset(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEventset eventset)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent[] events = eventset.getEvents();

        for (int evtI = 0; evtI < events.length; evtI++)
        {
            this.scanEventFully(events[evtI]);
        }
    }

    /**
     * Dispatches on the concrete item type. An item that matches none of the five checks, null
     * included, is skipped without effect.
     */
    private void
    scanFlowItem(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem flowItem)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        if (flowItem instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision)
            this.scanDecision((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision)flowItem);
        else if (flowItem instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEventset)
            this.scanEventset((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEventset)flowItem);
        else if (flowItem instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop)
            this.scanLoop((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop)flowItem);
        else if (flowItem instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowSubprocess)
            this.scanSubprocess((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowSubprocess)flowItem);
        else if (flowItem instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask)
            this.scanTask((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask)flowItem);
    }

    /**
     * Scans each item in order; a null item array counts as no items.
     */
    private void
    scanFlow(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow flow)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem[] flowItems = flow.getFlowItems();

        int flowItemCount = flowItems != null ? flowItems.length : 0;

        for (int itemI = 0; itemI < flowItemCount; itemI++)
        {
            this.scanFlowItem(flowItems[itemI]);
        }
    }

    private void
    scanSubprocess(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowSubprocess subprocess)
    {
        // subprocesses are not scanned
    }

    /**
     * Resolves the task's implementation name and compares the resolved element with the argument.
     */
    private void
    scanTask(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask task)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        this.markIfArgument(this.lookupElement(task.getImplementationName()));
    }

    /**
     * Scans the initializers, then the variables, the modifiers and finally the body flow. Because
     * the flag only turns true, this order does not change the outcome.
     */
    private void
    scanLoop(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop loop)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        this.scanAssignments(loop.getInitialzers());

        this.scanVariables(loop.getVariables());

        this.scanAssignments(loop.getModifiers());

        this.scanFlow(loop.getFlow());
    }

    /**
     * Compares the event itself with the argument, then the elements named as its assignees.
     */
    private void
    scanEvent(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent evt, boolean full)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        this.markIfArgument(evt);
        this.scanAssignments(evt.getAssignments());
    }

    private void
    scanEventFully(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent evt)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        this.scanEvent(evt, true);
    }

    /**
     * Scans the variables, the main flow and the top-level events; a null event array scans no
     * events.
     */
    private void
    scanRuleflow(com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow ruleflow)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        this.scanVariables(ruleflow.getVariables());
        this.scanFlow(ruleflow.getFlow());

        com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent[] events = ruleflow.getEvents();

        int eventCount = events != null ? events.length : 0;

        for (int evtI = 0; evtI < eventCount; evtI++)
        {
            this.scanEvent(events[evtI], false);
        }
    }

    /**
     * Root of the walk. An object of none of the four handled types leaves the flag unchanged.
     * Ruleflow is tested first, so an object that matches more than one type takes the earliest
     * branch.
     */
    private void
    scanObject(Object startObject)
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        if (startObject instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow)
            this.scanRuleflow((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow)startObject);
        else if (startObject instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem)
            this.scanFlowItem((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem)startObject);
        else if (startObject instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow)
            this.scanFlow((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow)startObject);
        else if (startObject instanceof com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent)
            this.scanEventFully((com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent)startObject);
    }

    /**
     * Only the first context element is used as the root, so an empty context array throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean
    executeInternal()
        throws com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
    {
        scanObject(this.getExecutionContext().getContextElements()[0]);

        if (!this.argumentFound)    // check whether the main function body calls executeAgent
        {
            // The cast throws ClassCastException if the element found under main is not a function
            // entity. A missing element leaves the result false.
            com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity fent = (com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity)this.lookupElement("main");

            if (fent != null)
            {
                this.evaluator.evaluateStatements(fent.getBodySrlStmts());
                // The detector's flag does not involve the argument, so any executeAgent call in
                // main makes the query true.
                this.argumentFound = this.evaluator.getAgentExecuted();
            }
        }

        return this.argumentFound;
    }
}
