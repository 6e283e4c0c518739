package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.repository.NdPromProject;

/**
 *  Factory used to create flow constructs' content objects.
 */

public class NdPromFlowConstructContentFactory implements NdInnovatorConstants
{
    /**
     *  Create a new instance of NdPromFlowAssignmentContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowAssignmentContent content.
     */

    public static NdPromFlowAssignmentContent newFlowAssignmentContent()
    {
        // The project argument is ignored. The constructor builds default "assignment" content
        // with an empty "body" child and no parent.
        return new NdPromFlowAssignmentContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowDecisionContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowDecisionContent content.
     */

    public static NdPromFlowDecisionContent newFlowDecisionContent()
    {
        // Project is null, so this content belongs to no project until a container adopts it.
        return new NdPromFlowDecisionContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowDecisionBranchContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowDecisionBranchContent content.
     */

    public static NdPromFlowDecisionBranchContent newFlowDecisionBranchContent()
    {
        return new NdPromFlowDecisionBranchContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowEventContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowEventContent content.
     */

    public static NdPromFlowEventContent newFlowEventContent()
    {
        return new NdPromFlowEventContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowEventsetContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowEventsetContent content.
     */

    public static NdPromFlowEventsetContent newFlowEventsetContent()
    {
        return new NdPromFlowEventsetContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowFlowContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowFlowContent content.
     */

    public static NdPromFlowFlowContent newFlowFlowContent()
    {
        // Unlike the constructors above, this one takes no project argument.
        return new FlowImpl();
    }


    /**
     *  Create a new instance of NdPromFlowInitializeContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowInitializeContent content.
     */

    public static NdPromFlowInitializeContent newFlowInitializeContent()
    {
        // Also built with no arguments.
        return new FlowInitializeImpl();
    }


    /**
     *  Create a new instance of NdPromFlowLoopContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowLoopContent content.
     */

    public static NdPromFlowLoopContent newFlowLoopContent()
    {
        // Built with a null project, the same way as the decision and event constructs.
        return new NdPromFlowLoopContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowModifyContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowModifyContent content.
     */

    public static NdPromFlowModifyContent newFlowModifyContent()
    {
        // Built with no arguments, like the flow and initialize constructs.
        return new ModifyImpl();
    }


    /**
     *  Create a new instance of NdPromFlowSubprocessContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowSubprocessContent content.
     */

    public static NdPromFlowSubprocessContent newFlowSubprocessContent()
    {
        return new NdPromFlowSubprocessContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowTaskContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowTaskContent content.
     */

    public static NdPromFlowTaskContent newFlowTaskContent( int appType )
    {
        // appType is passed through unchanged. The no-argument overload below uses 0.
        return new NdPromFlowTaskContentImpl( null, appType );
    }


    /**
     *  Create a new instance of NdPromFlowTaskContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowTaskContent content.
     */

    public static NdPromFlowTaskContent newFlowTaskContent()
    {
        // Same as newFlowTaskContent(0).
        return new NdPromFlowTaskContentImpl( null, 0 );
    }


    /**
     *  Create a new instance of NdPromFlowVariableContent not attached
     *  to any project.
     *  @return Newly constructed NdPromFlowVariableContent content.
     */

    public static NdPromFlowVariableContent newFlowVariableContent()
    {
        return new NdPromFlowVariableContentImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowValueTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowValueTextContent content.
     */

    public static NdPromFlowValueTextContent newFlowValueContent()
    {
        // A null value means the text content starts with nothing visible. Each no-argument text
        // factory below follows this pattern.
        return new ValueImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowValueTextContent given a visible value.
     *  @param value Value of the variable.
     *  @return Newly constructed NdPromFlowValueTextContent content.
     */

    public static NdPromFlowValueTextContent newFlowValueContent( String value )
    {
        // The value is passed as given. A null value here is the same as calling the no-argument
        // overload.
        return new ValueImpl( value );
    }


    /**
     *  Create a new instance of NdPromFlowConditionTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowConditionTextContent content.
     */

    public static NdPromFlowConditionTextContent newFlowConditionContent()
    {
        // Null gives a condition with no visible text.
        return new ConditionImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowConditionTextContent given a visible value.
     *  @param value Value of the condition.
     *  @return Newly constructed NdPromFlowConditionTextContent content.
     */

    public static NdPromFlowConditionTextContent newFlowConditionContent( String value )
    {
        return new ConditionImpl( value );
    }


    /**
     *  Create a new instance of NdPromFlowAssignmentBodyTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowAssignmentBodyTextContent content.
     */

    public static NdPromFlowAssignmentBodyTextContent newFlowAssignmentBodyContent()
    {
        // Null gives an assignment body with no visible text. NdPromFlowAssignmentContentImpl
        // creates the same kind of wrapper over its "body" child.
        return new AssignmentBodyImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowAssignmentBodyTextContent given a visible value.
     *  @param value Value of the assignment's body.
     *  @return Newly constructed NdPromFlowAssignmentBodyTextContent content.
     */

    public static NdPromFlowAssignmentBodyTextContent newFlowAssignmentBodyContent( String value )
    {
        return new AssignmentBodyImpl( value );
    }


    /**
     *  Create a new instance of NdPromFlowTestTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowTestTextContent content.
     */

    public static NdPromFlowTestTextContent newFlowTestContent()
    {
        // Null gives a test with no visible text. A decision branch builds the same kind of
        // wrapper over its test container.
        return new TestImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowTestTextContent given a visible value.
     *  @param value Value of the test.
     *  @return Newly constructed NdPromFlowTestTextContent content.
     */

    public static NdPromFlowTestTextContent newFlowTestContent( String value )
    {
        return new TestImpl( value );
    }


    /**
     *  Create a new instance of NdPromFlowInputTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowInputTextContent content.
     */

    public static NdPromFlowInputTextContent newFlowInputContent()
    {
        // Null gives input text with no visible content.
        return new InputTextImpl( null );
    }


    /**
     *  Create a new instance of NdPromFlowInputTextContent given a visible value.
     *  @param value Value of the input.
     *  @return Newly constructed NdPromFlowInputTextContent content.
     */

    public static NdPromFlowInputTextContent newFlowInputContent( String value )
    {
        return new InputTextImpl( value );
    }


    /**
     *  Create a new instance of NdPromFlowAbortTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowAbortTextContent content.
     */

    public static NdPromFlowAbortTextContent newFlowAbortContent() {
        // Null gives abort text with no visible content.
        return new AbortImpl(null);
    }


    /**
     *  Create a new instance of NdPromFlowAbortTextContent given a visible value.
     *  @param value Value of the abort.
     *  @return Newly constructed NdPromFlowAbortTextContent content.
     */

    public static NdPromFlowAbortTextContent newFlowAbortContent( String value )
    {
        return new AbortImpl( value );
    }


    /**
     *  Create a new instance of NdPromFlowTypeTextContent without visible
     *  content.
     *  @return Newly constructed NdPromFlowTypeTextContent content.
     */

    public static NdPromFlowTypeTextContent newFlowTypeContent() {
        // Null gives type text with no visible content.
        return new TypeImpl(null);
    }


    /**
     *  Create a new instance of NdPromFlowTypeTextContent given a visible value.
     *  @param value Value of the type.
     *  @return Newly constructed NdPromFlowTypeTextContent content.
     */

    public static NdPromFlowTypeTextContent newFlowTypeContent( String value ) {
        return new TypeImpl(value);
    }

    /**
     *  Create a new instance of FlowReturnTypeImpl without visible
     *  content.
     *  @return Newly constructed FlowReturnTypeImpl content.
     */

    public static NdPromFlowReturnTypeTextContent newFlowReturnTypeContent() {
        // Null gives return type text with no visible content.
        return new FlowReturnTypeImpl(null);
    }


    /**
     *  Create a new instance of FlowReturnTypeImpl given a visible value.
     *  @param value Value of the returnType.
     *  @return Newly constructed FlowReturnTypeImpl content.
     */

    public static NdPromFlowReturnTypeTextContent newFlowReturnTypeContent( String value ) {
        return new FlowReturnTypeImpl(value);
    }

    /**
     *  Create a new instance of FlowParameterImpl without visible
     *  content.
     *  @return Newly constructed FlowParameterImpl content.
     */

    public static NdPromFlowParameterTextContent newFlowParameterContent() {
        // Null gives parameter text with no visible content.
        return new FlowParameterImpl(null);
    }


    /**
     *  Create a new instance of FlowParameterImpl given a visible value.
     *  @param value Value of the parameter.
     *  @return Newly constructed FlowParameterImpl content.
     */

    public static NdPromFlowParameterTextContent newFlowParameterContent( String value) {
        return new FlowParameterImpl(value);
    }

    /**
     *  Create a new instance of FlowOutput object.
     *  @return Newly constructed FlowOutputImpl object.
     */

    public static NdPromFlowOutputContent newFlowOutputContent()
    {
        // Takes no value. Unlike the text factories, there is no overload with a visible value.
        return new FlowOutputImpl();

    }


    /**
     *  Create a new instance of NdPromFlowRuleflowContent
     *  for the given project.
     *  @param promProject Parent project of this Ruleflow element.
     *  @return A new instance of NdPromFlowRuleflowContent associated with the
     *  project.
     */

    public static NdPromFlowRuleflowContent newFlowRuleflowContent( NdPromProject promProject )
    {
        // The only factory here that takes a project. Everything else is created detached and must
        // be inserted into a container before it belongs to a project.
        return new NdPromFlowRuleflowContentImpl( promProject );
    }
}
