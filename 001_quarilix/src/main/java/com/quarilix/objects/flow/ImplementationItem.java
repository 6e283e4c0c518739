/*
 * An immutable description of what a task block calls, all by name and text. The vectors are kept
 * as given, not copied, so later changes to them show through the getters.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * What a task block runs: a ruleset, a function or a functional ruleflow (its import type), by
 * name, with its parameters, the inputs passed to them, its return type and the assignment of its
 * result (null for none).
 */
public class ImplementationItem
{
    private final String importType;
    private final String implementationName;
    private final Vector parameters;
    private final Vector inputs;
    private final String returnType;
    private final ValueAssignment output;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public ImplementationItem(String importType, String implementationName, Vector parameters, Vector inputs,
        String returnType, ValueAssignment output)
    {
        this.importType = importType;
        this.implementationName = implementationName;
        this.parameters = parameters;
        this.inputs = inputs;
        this.returnType = returnType;
        this.output = output;
    }

    /**
     * <code>ruleset</code>, <code>ruleflow functional</code>, or another kind.
     */
    public String getImportType()
    {
        return importType;
    }

    public String getImplementationName()
    {
        return implementationName;
    }

    /**
     * The parameter declarations, as strings.
     */
    public Vector getParameters()
    {
        return parameters;
    }

    /**
     * The input expressions, as strings.
     */
    public Vector getInputs()
    {
        return inputs;
    }

    public String getReturnType()
    {
        return returnType;
    }

    public ValueAssignment getOutput()
    {
        return output;
    }
}
