/*
 * Walks a flow-related target (a ruleflow, a flow, a flow item or an event) through its variables,
 * decision branches, loop parts, tasks, subprocesses and events. Each element it references goes
 * to checkCrossReference and each embedded expression goes to exprEvaluator. executeInternal
 * starts the walk through checkTargetReferences and then returns hasCrossRef. checkEventReferences
 * pushes the event's element as the evaluator's current it and pops it afterwards; in between,
 * checkAssignmentReferences reads that element for bare NdPromSrlIt bodies.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainer;
import com.quarilix.template.repository.objects.flow.NdPromFlowCondition;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowParameter;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowValue;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * Determines if one flow or rule flow is referenced by another.
 *
 */
public class NdPromXRefFlowReferencesQueryPrimitive
  extends NdPromXRefSubReferencesQueryPrimitive
{
    public NdPromXRefFlowReferencesQueryPrimitive(NdPromAbstractXRefQueryPrimitive primitive)
    {
        super(primitive);
    }

    private void checkParameterReferences(NdPromFlowParameter[] parameters) throws NdRomQueryException
    {
        // A null parameter array counts as zero length, so a task without parameters adds no
        // checks.
        int length = parameters != null ? parameters.length : 0;
        for( int i = 0; i < length; i++ )
        {
            checkCrossReference( lookupElement( parameters[i].getSrlGenericType() ) );
        }
    }

    private void checkVariableReferences(NdPromFlowVariable[] variables) throws NdRomQueryException
    {
        int length = variables != null ? variables.length : 0;
        for( int i = 0; i < length; i++ )
        {
            // getFlowType() is dereferenced without a check, so every variable must carry a flow
            // type; the type is checked before any initial value.
            checkCrossReference( lookupElement( variables[i].getFlowType().getSrlGenericType() ) );

            NdPromFlowValue flowValue = variables[i].getFlowValue();
            if( flowValue != null )
            {
                exprEvaluator.evaluateExpression( flowValue.getSrlExpression() );
            }
        }
    }

    private void checkAssignmentReferences(NdPromFlowAssignment[] assignments)
            throws NdRomQueryException
    {
        // The array is read without a null check, so callers must pass a non-null array;
        // checkAssignmentsContainer only guards the container.
        int length = assignments.length;
        for( int i = 0; i < length; i++ )
        {
            checkCrossReference( lookupElement( assignments[i].getAssignee() ) );
            NdPromSrlExpression expression = assignments[i].getFlowAssignmentBody()
                    .getSrlExpression();
            // A body that is only the implicit it is not evaluated; the evaluator's current it is
            // checked instead, which inside checkEventReferences is the element looked up by the
            // event's name.
            if( expression instanceof NdPromSrlIt )
            {
                checkCrossReference( exprEvaluator.getCurrentIt() );
            }
            else
            {
                exprEvaluator.evaluateExpression( expression );
            }
        }
    }

    private void checkAssignmentsContainer(NdPromFlowAssignmentsContainer container)
            throws NdRomQueryException
    {
        if( container != null )
        {
            checkAssignmentReferences( container.getFlowAssignments() );
        }
    }

    private void checkDecisionReferences(NdPromFlowDecision decision) throws NdRomQueryException
    {
        NdPromFlowDecisionBranch[] branches = decision.getFlowDecisionBranches();

        // Branch flows and tests are gathered into parallel arrays so that all tests are evaluated
        // in one call before any check runs. For three branches, the three tests are evaluated
        // together, the expression array is checked once, and then each of the three flows is
        // checked.
        int length = branches != null ? branches.length : 0;
        NdPromFlowFlow[] flows = new NdPromFlowFlow[length];
        NdPromSrlExpression[] expressions = new NdPromSrlExpression[length];

        for( int i = 0; i < length; i++ )
        {
            flows[i] = branches[i].getFlowFlow();
            // Each branch must carry a test; getFlowTest() is dereferenced without a null check.
            expressions[i] = branches[i].getFlowTest().getSrlExpression();
        }
        exprEvaluator.evaluateExpressions( expressions );

        checkCrossReference( expressions );
        for( int i = 0; i < flows.length; i++ )
        {
            // Branch flows go to checkCrossReference whole; checkFlowReferences is not applied to
            // them here.
            checkCrossReference( flows[i] );
        }
    }

    private void checkFlowItemReferences(NdPromFlowFlowItem item) throws NdRomQueryException
    {
        // Flow item types other than these four are ignored.
        if( item instanceof NdPromFlowDecision )
        {
            checkDecisionReferences( ( NdPromFlowDecision )item );
        }
        else if( item instanceof NdPromFlowLoop )
        {
            checkLoopReferences( ( NdPromFlowLoop )item );
        }
        else if( item instanceof NdPromFlowSubprocess )
        {
            checkSubprocessReferences( ( NdPromFlowSubprocess )item );
        }
        else if( item instanceof NdPromFlowTask )
        {
            checkTaskReferences( ( NdPromFlowTask )item );
        }
    }

    private void checkFlowReferences(NdPromFlowFlow flow) throws NdRomQueryException
    {
        NdPromFlowFlowItem[] flowItems = flow.getFlowFlowItems();
        // A null item array counts as empty. Each item goes to checkCrossReference whole;
        // checkFlowItemReferences is not called from here.
        int length = flowItems != null ? flowItems.length : 0;
        for( int i = 0; i < length; i++ )
        {
            checkCrossReference( flowItems[i] );
        }
    }

    private void checkSubprocessReferences(NdPromFlowSubprocess subprocess)
            throws NdRomQueryException
    {
        // A lookup that returns a non-null element that is not a ruleflow throws
        // ClassCastException at this cast; a null result passes through.
        checkCrossReference( ( NdPromFlowRuleflow )lookupElement( subprocess.getRuleflowName() ) );
    }

    private void checkTaskReferences(NdPromFlowTask task) throws NdRomQueryException
    {
        checkCrossReference( lookupElement( task.getImplementation() ) );
        checkParameterReferences( task.getFlowParameters() );

        NdPromFlowOutput flowOutput = task.getFlowOutput();
        // The output variable is checked only when the task has an output element and that element
        // names a variable.
        String outputVariable = flowOutput != null ? flowOutput.getOutputVariable() : null;
        if( outputVariable != null )
        {
            checkCrossReference( lookupElement( outputVariable ) );
        }
    }

    private void checkLoopReferences(NdPromFlowLoop loop) throws NdRomQueryException
    {
        // The loop's parts are checked in this order: initializers, variables, modifiers, then the
        // body flow, which must be non-null.
        checkAssignmentsContainer( loop.getFlowInitialize() );
        checkVariableReferences( loop.getFlowVariables() );
        checkAssignmentsContainer( loop.getFlowModify() );
        checkFlowReferences( loop.getFlowFlow() );
    }

    private void checkEventReferences(NdPromFlowEvent event) throws NdRomQueryException
    {
        // The pop at the end must stay after the assignments and the condition, because both
        // resolve NdPromSrlIt against this element.
        exprEvaluator.pushCurrentIt( lookupElement( event.getName() ) );

        checkCrossReference( event );
        checkAssignmentReferences( event.getFlowAssignments() );

        NdPromFlowCondition flowCondition = event.getFlowCondition();
        if( flowCondition != null )
        {
            exprEvaluator.evaluateExpression( flowCondition.getSrlExpression() );
        }

        exprEvaluator.popCurrentIt();
    }

    private void checkRuleflowReferences(NdPromFlowRuleflow ruleflow) throws NdRomQueryException
    {
        // Variables come first, then the main flow, which must be non-null, and then the events; a
        // null event array counts as empty.
        checkVariableReferences( ruleflow.getFlowVariables() );
        checkFlowReferences( ruleflow.getFlowFlow() );

        NdPromFlowEvent[] events = ruleflow.getFlowEvents();
        int length = events != null ? events.length : 0;
        for( int i = 0; i < length; i++ )
        {
            checkEventReferences( events[i] );
        }
    }

    private void checkTargetReferences(Object target) throws NdRomQueryException
    {
        // The first matching type wins; a target of any other type leaves the walk empty.
        if( target instanceof NdPromFlowRuleflow )
        {
            checkRuleflowReferences( ( NdPromFlowRuleflow )target );
        }
        else if( target instanceof NdPromFlowFlowItem )
        {
            checkFlowItemReferences( ( NdPromFlowFlowItem )target );
        }
        else if( target instanceof NdPromFlowFlow )
        {
            checkFlowReferences( ( NdPromFlowFlow )target );
        }
        else if( target instanceof NdPromFlowEvent )
        {
            checkEventReferences( ( NdPromFlowEvent )target );
        }
    }

    public boolean executeInternal() throws NdRomQueryException
    {
        Object target = getTarget();

        checkTargetReferences( target );

        // This class never assigns hasCrossRef itself; it reads the inherited flag once the walk
        // ends.
        return hasCrossRef;
    }

    public boolean isApplicable(Object target)
    {
        // Accepts exactly the four types that checkTargetReferences dispatches on.
        return target instanceof NdPromFlowRuleflow || target instanceof NdPromFlowFlow
                || target instanceof NdPromFlowFlowItem || target instanceof NdPromFlowEvent;
    }

}
