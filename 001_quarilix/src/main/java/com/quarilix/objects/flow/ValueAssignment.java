/*
 * An immutable pair of an assignee variable and the expression text assigned to it. The body stays
 * an unevaluated string, and the assignee is the FlowVariable object itself, not its name.
 */
package com.quarilix.objects.flow;

/**
 * An assignment of the value of an expression (its body) to a variable, the assignee.
 */
public class ValueAssignment
{
    private final FlowVariable assignee;
    private final String assignmentBody;

    public ValueAssignment(FlowVariable assignee, String assignmentBody)
    {
        this.assignee = assignee;
        this.assignmentBody = assignmentBody;
    }

    /**
     * Null when the assignment has no assignee.
     */
    public FlowVariable getAssignee()
    {
        return assignee;
    }

    public String getAssignmentBody()
    {
        return assignmentBody;
    }
}
