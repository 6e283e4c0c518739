/*
 * Turns an old in-memory ruleflow into repository flow content objects and saves it.
 * migrateRuleflow is the entry point: it copies the ruleflow's header, variables, events and abort
 * expression, then hands the top-level blocks to convertFlow. convertFlowItem dispatches each
 * block to a converter for its kind. Decision branches and loop bodies call convertFlow again, so
 * nested flows become nested contents of any depth. Every list is copied by inserting at the
 * source index, so each target list keeps the source order.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.objects.flow.FlowVariable;
import com.quarilix.objects.flow.ImplementationItem;
import com.quarilix.objects.flow.NdBlock;
import com.quarilix.objects.flow.NdBooleanDecisionBlock;
import com.quarilix.objects.flow.NdEventBlock;
import com.quarilix.objects.flow.NdFlow;
import com.quarilix.objects.flow.NdFlowEvent;
import com.quarilix.objects.flow.NdLoopBlock;
import com.quarilix.objects.flow.NdRuleflowBlock;
import com.quarilix.objects.flow.NdSubprocessBlock;
import com.quarilix.objects.flow.NdTaskBlock;
import com.quarilix.objects.flow.ValueAssignment;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowConstructContentFactory;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowInitializeContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowModifyContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutputContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariableContent;

import java.util.Vector;

/**
 * Converts old-style ruleflow blocks into repository flow contents.
 */
public class RuleflowMigrator extends AbstractMigrator {
    public RuleflowMigrator(MigrationNotifier aNotifier) {
        super(aNotifier);

    }

    /**
     * Name and type are always set, but the value content is set only for a non-empty string, so a
     * null value and "" both leave the variable without a value.
     */
    private NdPromFlowVariableContent convertVariable(FlowVariable aVariable) {
        NdPromFlowVariableContent newVariable = NdPromFlowConstructContentFactory.newFlowVariableContent();
        newVariable.setNameContent(MigrationHelper.createTextContent(aVariable.getName()));
        newVariable.setFlowTypeContent(MigrationHelper.createFlowTypeContent(aVariable.getType()));

        String value = aVariable.getValue();

        if (value != null && value.length() > 0) {
            newVariable.setFlowValueContent(MigrationHelper.createFlowValueContent(value));
        }

        return newVariable;
    }

    /**
     * A null assignee leaves the assignee content unset. The assignment body is converted in every
     * case.
     */
    private NdPromFlowAssignmentContent convertAssignment(ValueAssignment aValueAssignment) {
        NdPromFlowAssignmentContent newAssignment = NdPromFlowConstructContentFactory.newFlowAssignmentContent();
        FlowVariable assigneeVariable = aValueAssignment.getAssignee();

        if (assigneeVariable != null) {

            newAssignment.setAssigneeContent(MigrationHelper.createTextContent(assigneeVariable.getName()));
        }

        newAssignment.setFlowAssignmentBodyContent(MigrationHelper.createFlowAssignmentBodyContent(aValueAssignment.getAssignmentBody()));

        return newAssignment;
    }

    /**
     * The condition is handled like a variable's value: it is set only when non-empty. Assignments
     * are inserted at index i, so the event's assignment list matches the source order one to one.
     */
    private NdPromFlowEventContent convertEvent(NdFlowEvent aFlowEvent) {
        NdPromFlowEventContent newEvent = NdPromFlowConstructContentFactory.newFlowEventContent();
        newEvent.setNameContent(MigrationHelper.createTextContent(aFlowEvent.getEventName()));

        String eventCondition = aFlowEvent.getCondition();

        if (eventCondition != null && eventCondition.length() > 0) {
            newEvent.setFlowConditionContent(MigrationHelper.createFlowConditionContent(eventCondition));
        }

        Vector assignments = aFlowEvent.getAssignments();

        for (int i = 0; i < assignments.size(); i++) {
            newEvent.insertFlowAssignmentContentAt(convertAssignment((ValueAssignment) assignments.elementAt(i)), i);
        }

        return newEvent;
    }

    /**
     * Shared by every block converter. Name and comment are set unconditionally, so a block with
     * no comment still gets a comment content built from whatever getComment returns.
     */
    private void copyBlockHeader(NdPromFlowFlowItemContent aFlowItem, NdBlock aBlock) {
        aFlowItem.setNameContent(MigrationHelper.createTextContent(aBlock.getName()));
        aFlowItem.setCommentContent(MigrationHelper.createTextContent(aBlock.getComment()));
    }

    /**
     * Each event goes through convertEvent, the same converter used for ruleflow-level events in
     * migrateRuleflow.
     */
    private NdPromFlowEventsetContent convertEventBlock(NdEventBlock aBlock) {
        NdPromFlowEventsetContent newEventSet = NdPromFlowConstructContentFactory.newFlowEventsetContent();
        copyBlockHeader(newEventSet, aBlock);

        Vector events = aBlock.getEvents();

        for (int i = 0; i < events.size(); i++) {
            newEventSet.insertFlowEventContentAt(convertEvent((NdFlowEvent) events.elementAt(i)), i);
        }

        return newEventSet;
    }

    /**
     * Branches and tests are parallel vectors read with the same index, so the test list must hold
     * at least as many entries as the branch list. For example, branches [f0, f1] with tests ["x >
     * 0", "true"] give branch 0 tested by "x > 0" and branch 1 tested by "true".
     */
    private NdPromFlowDecisionContent convertDecisionBlock(NdBooleanDecisionBlock aBlock) {
        NdPromFlowDecisionContent newDecision = NdPromFlowConstructContentFactory.newFlowDecisionContent();
        copyBlockHeader(newDecision, aBlock);

        Vector flowbranches = aBlock.getBranches();
        int s = flowbranches.size();
        Vector tests = aBlock.getTests();

        // With zero branches the initial branch stays in place, and the decision keeps whatever
        // the factory built.
        if (s > 0) {
            // Drop the initial branch before inserting the converted ones
            newDecision.removeFlowGenericDecisionBranchContent(newDecision.getFlowGenericDecisionBranchContents()[0]);

            for (int i = 0; i < s; i++) {
                newDecision.insertFlowGenericDecisionBranchContentAt(convertDecisionBranch((NdFlow) flowbranches.elementAt(i), (String) tests.elementAt(i)), i);
            }
        }

        return newDecision;
    }

    /**
     * This is where the recursion happens: decision branches, loop bodies and the top-level
     * ruleflow all build their flow through here. Each item comes from convertFlowItem, which
     * returns null for block kinds it does not recognise.
     */
    private NdPromFlowFlowContent convertFlow(Vector aFlowblocks) {
        NdPromFlowFlowContent newFlow = NdPromFlowConstructContentFactory.newFlowFlowContent();

        for (int i = 0; i < aFlowblocks.size(); i++) {
            newFlow.insertFlowGenericFlowItemContentAt(convertFlowItem((NdBlock) aFlowblocks.elementAt(i)), i);
        }

        return newFlow;
    }

    /**
     * The flow content is attached only when the branch has blocks, so an empty branch carries
     * just its test. The test string is always converted.
     */
    private NdPromFlowDecisionBranchContent convertDecisionBranch(NdFlow aBranch, String aTest) {
        NdPromFlowDecisionBranchContent newBranch = NdPromFlowConstructContentFactory.newFlowDecisionBranchContent();

        Vector flowItems = aBranch.getBlocks();

        if (flowItems.size() > 0) {
            newBranch.setFlowFlowContent(convertFlow(flowItems));
        }

        newBranch.setFlowTestContent(MigrationHelper.createFlowTestContent(aTest));

        return newBranch;
    }

    private NdPromFlowTaskContent convertTaskBlock(NdTaskBlock aBlock) {
        NdPromFlowTaskContent newTask = NdPromFlowConstructContentFactory.newFlowTaskContent();
        copyBlockHeader(newTask, aBlock);

        ImplementationItem implementationItem = aBlock.getImplementationItem();
        // The import type picks a numeric task type: "ruleset" gives 1, "ruleflow functional"
        // gives 3, and any other string gives 2. A null import type also gives 2, because the
        // comparisons are written as constant.equals(value).
        String importType = implementationItem.getImportType();

        if ("ruleset".equals(importType)) {
            newTask.setType(1);
        } else if ("ruleflow functional".equals(importType)) {
            newTask.setType(3);
        } else {
            newTask.setType(2);
        }

        newTask.setImplementationNameContent(MigrationHelper.createTextContent(implementationItem.getImplementationName()));

        Vector params = implementationItem.getParameters();

        // Parameters and inputs are plain strings, each wrapped in its own content and kept in
        // source order.
        for (int i = 0; i < params.size(); i++) {
            newTask.insertFlowParameterContentAt(MigrationHelper.createFlowParameterContent((String) params.elementAt(i)), i);
        }

        Vector inputs = implementationItem.getInputs();

        for (int i = 0; i < inputs.size(); i++) {
            newTask.insertFlowInputContentAt(MigrationHelper.createFlowInputContent((String) inputs.elementAt(i)), i);
        }

        // The return type is set even when the task has no output.
        newTask.setFlowReturnTypeContent(MigrationHelper.createFlowReturnTypeContent(implementationItem.getReturnType()));

        ValueAssignment output = implementationItem.getOutput();

        // Only the name of the output's assignee is carried into the output content. The
        // assignment body of the output is not copied.
        if (output != null) {
            String outputName = output.getAssignee().getName();
            NdPromFlowOutputContent outputContent = NdPromFlowConstructContentFactory.newFlowOutputContent();
            outputContent.setOutputVariableContent(MigrationHelper.createTextContent(outputName));
            newTask.setFlowOutputContent(outputContent);
        }

        return newTask;
    }

    /**
     * The loop is rebuilt section by section: variables, initialize, test, modify, then body.
     */
    private NdPromFlowLoopContent convertLoopBlock(NdLoopBlock aBlock) {
        NdPromFlowLoopContent newLoop = NdPromFlowConstructContentFactory.newFlowLoopContent();
        copyBlockHeader(newLoop, aBlock);

        Vector variables = aBlock.getLoopVariables();

        for (int i = 0; i < variables.size(); i++) {
            newLoop.insertFlowVariableContentAt(convertVariable((FlowVariable) variables.elementAt(i)), i);
        }

        Vector assignments = aBlock.getInitializeAssignments();

        // The initialize container exists only when there is at least one assignment. It is
        // attached to the loop before it is filled, and assignments are added to the same object.
        if (assignments.size() > 0) {
            NdPromFlowInitializeContent init = NdPromFlowConstructContentFactory.newFlowInitializeContent();
            newLoop.setFlowInitializeContent(init);

            for (int i = 0; i < assignments.size(); i++) {
                init.insertFlowAssignmentContentAt(convertAssignment((ValueAssignment) assignments.elementAt(i)), i);
            }
        }

        // The loop test is always set, unlike the optional initialize, modify and body sections.
        newLoop.setFlowTestContent(MigrationHelper.createFlowTestContent(aBlock.getTest()));

        // The assignments variable is reused here. From this point it holds the modify list, which
        // follows the same create-only-if-non-empty rule as initialize.
        assignments = aBlock.getModifyAssignments();

        if (assignments.size() > 0) {
            NdPromFlowModifyContent modify = NdPromFlowConstructContentFactory.newFlowModifyContent();
            newLoop.setFlowModifyContent(modify);

            for (int i = 0; i < assignments.size(); i++) {
                modify.insertFlowAssignmentContentAt(convertAssignment((ValueAssignment) assignments.elementAt(i)), i);
            }
        }

        // The body recurses through convertFlow and is left unset when the loop's flow has no
        // blocks.
        Vector flowblocks = aBlock.getFlow().getBlocks();

        if (flowblocks.size() > 0) {
            newLoop.setFlowFlowContent(convertFlow(flowblocks));
        }

        return newLoop;
    }

    private NdPromFlowSubprocessContent convertSubprocessBlock(NdSubprocessBlock aBlock) {
        NdPromFlowSubprocessContent newSubprocess = NdPromFlowConstructContentFactory.newFlowSubprocessContent();
        copyBlockHeader(newSubprocess, aBlock);

        // A subprocess keeps only the name of the ruleflow it references, together with the header
        // fields.
        newSubprocess.setRuleflowNameContent(MigrationHelper.createTextContent(aBlock.getRuleflowReference().getRuleflowName()));

        return newSubprocess;
    }

    /**
     * Tests the block against the five supported kinds in order and returns the first matching
     * conversion. Any other block type falls through and returns null.
     */
    private NdPromFlowFlowItemContent convertFlowItem(NdBlock aBlock) {
        NdPromFlowFlowItemContent newFlowItem = null;

        if (aBlock instanceof NdEventBlock) {
            newFlowItem = convertEventBlock((NdEventBlock) aBlock);
        } else if (aBlock instanceof NdBooleanDecisionBlock) {
            newFlowItem = convertDecisionBlock((NdBooleanDecisionBlock) aBlock);
        } else if (aBlock instanceof NdTaskBlock) {
            newFlowItem = convertTaskBlock((NdTaskBlock) aBlock);
        } else if (aBlock instanceof NdLoopBlock) {
            newFlowItem = convertLoopBlock((NdLoopBlock) aBlock);
        } else if (aBlock instanceof NdSubprocessBlock) {
            newFlowItem = convertSubprocessBlock((NdSubprocessBlock) aBlock);
        }

        return newFlowItem;
    }

    /**
     * Progress is reported through getMigrationContext(), while the project for the new content
     * and the save both use the aMigrationContext parameter. The started event fires before any
     * conversion. If an exception escapes from building or saving, the finished event is never
     * fired.
     */
    public void migrateRuleflow(NdRuleflowBlock aRuleflow, NdMigrationContext aMigrationContext) throws NdRomException {
        String ruleflowName = aRuleflow.getName();
        getMigrationContext().fireItemStarted(ruleflowName);
        NdPromFlowRuleflowContent promRuleflow = NdPromFlowConstructContentFactory.newFlowRuleflowContent(aMigrationContext.getProject());

        promRuleflow.setNameContent(MigrationHelper.createTextContent(aRuleflow.getName()));
        promRuleflow.setCommentContent(MigrationHelper.createTextContent(aRuleflow.getComment()));

        Vector variables = aRuleflow.getVariables();

        for (int i = 0; i < variables.size(); i++) {
            promRuleflow.insertFlowVariableContentAt(convertVariable((FlowVariable) variables.elementAt(i)), i);
        }

        Vector events = aRuleflow.getRuleflowEvents();

        for (int i = 0; i < events.size(); i++) {
            promRuleflow.insertFlowEventContentAt(convertEvent((NdFlowEvent) events.elementAt(i)), i);
        }

        // The abort content is set unconditionally from the abort expression, whatever its value.
        promRuleflow.setFlowAbortContent(MigrationHelper.createFlowAbortContent(aRuleflow.getAbortExpression()));

        Vector flowblocks = aRuleflow.getFlow().getBlocks();

        // An empty top-level flow leaves the ruleflow without flow content, the same as an empty
        // loop or branch.
        if (flowblocks.size() > 0) {
            promRuleflow.setFlowFlowContent(convertFlow(flowblocks));
        }

        // The item is saved before the finished event, so the finished event fires only after
        // saveItem returns normally.
        MigrationHelper.saveItem(promRuleflow, aMigrationContext);
        getMigrationContext().fireItemFinished(ruleflowName);
    }
}
