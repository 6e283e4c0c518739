/*
 * Evaluates a boolean AND or OR over two selectable arguments and returns the result as a string.
 * getArgManager calls createArgManager on first use, which builds the three selectable argument
 * definitions and keeps them in fields. setArgs and reset pass through to that manager, and
 * evaluate reads the current values from the same fields. Those fields are assigned only while the
 * manager is being created, so getArgManager must have run (through setArgs, reset or
 * getArgumentDescriptors) before getInstantiationValue or getDisplayValue is called. Both value
 * getters return the same string from evaluate.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;

/**
 * Provider in which 2 operands and a logical condition (and/or) are defined as provider
 * NdProviderSelectableArgDefinitions. The logical operation (AND/OR) is evaluated based on
 * the operand values and the condition value.
 */

public class NdLogicalOperatorEvaluationProvider
        extends NdStringProvider
        implements NdTemplateLogicalValueProvider {

    public static final String ARG_OPERAND1 = "operand1";
    public static final String ARG_OPERAND2 = "operand2";
    public static final String ARG_CONDITION = "condition";

    /**
     * Created on first use by getArgManager and then reused, so the argument definitions below are
     * built once per instance.
     */
    private NdProviderArgManager argManager;
    private NdProviderSelectableArgDefinition operand1Arg;
    private NdProviderSelectableArgDefinition operand2Arg;
    private NdProviderSelectableArgDefinition conditionArg;

    public String getDisplayName(NdProviderContext providerContext)
            throws NdTemplateException {
        return NdStrings.getString("LogicalOperatorEvaluationDisplayName");
    }

    public String getDescription(NdProviderContext providerContext)
            throws NdTemplateException {
        return NdStrings.getString("LogicalOperatorEvaluationDescription");
    }

    public String getDisplayKey(NdProviderContext providerContext)
            throws NdTemplateException {
        return "CustomProvider";
    }

    /**
     * The designContext is used only on the first call, when it is passed to createArgManager.
     * Later calls return the cached manager whatever context they receive.
     */
    public NdProviderArgManager getArgManager(NdProviderContext designContext) {
        if (argManager == null) {
            argManager = createArgManager(designContext);
        }
        return argManager;
    }

    public NdDesignProviderArg[] getArgumentDescriptors(
            NdProviderContext designContext)
            throws NdTemplateException {
        return getArgManager(designContext).getArgumentDescriptors(
                designContext);
    }

    public void reset(NdProviderContext designContext)
            throws NdTemplateException {
        // The base class resets first. Then the manager is obtained, and created if it is still
        // null, so that its argument values are reset as well.
        super.reset(designContext);
        getArgManager(designContext).resetArgs();
    }

    public void setArgs(NdProviderContext designContext, NdProviderStaticArg[] args)
            throws NdTemplateException {
        getArgManager(designContext).setArgs(designContext, args);
    }

    public String getInstantiationValue(NdProviderContext runContext)
            throws NdTemplateException {
        return evaluate();
    }

    public Object getDisplayValue(NdProviderContext runContext)
            throws NdTemplateException {
        return evaluate();
    }

    protected NdProviderArgManager createArgManager(
            NdProviderContext designContext) {
        NdProviderArgManager argManager = new NdProviderArgManager(this);
        // Each operand offers the same two boolean constants as both its stored and its displayed
        // choices, so the stored value is the text that evaluate parses.
        operand1Arg = new NdProviderSelectableArgDefinition(
                ARG_OPERAND1,
                NdStrings.getString("LogicalOperatorEvaluationArgOperand1DisplayName"),
                NdStrings.getString("LogicalOperatorEvaluationArgOperand1Description"));
        operand1Arg.setChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
        operand1Arg.setDisplayChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
        argManager.addArgDefinition(operand1Arg);
        operand2Arg = new NdProviderSelectableArgDefinition(
                ARG_OPERAND2,
                NdStrings.getString("LogicalOperatorEvaluationArgOperand2DisplayName"),
                NdStrings.getString("LogicalOperatorEvaluationArgOperand2Description"));
        operand2Arg.setChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
        operand2Arg.setDisplayChoices(new String[]{NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE});
        argManager.addArgDefinition(operand2Arg);
        conditionArg = new NdProviderSelectableArgDefinition(
                ARG_CONDITION,
                NdStrings.getString("LogicalOperatorEvaluationArgLogicalOperatorDisplayName"),
                NdStrings.getString("LogicalOperatorEvaluationArgLogicalOperatorDescription"));
        // Stored choices differ from the displayed ones. The designer sees "and" or "or", but the
        // argument value is "and-value" or "or-value", and evaluate compares against those stored
        // values.
        conditionArg.setChoices(new String[]{"and-value", "or-value"});
        conditionArg.setDisplayChoices(new String[]{"and", "or"});
        argManager.addArgDefinition(conditionArg);
        return argManager;
    }

    private String evaluate() {
        Boolean operand1 = null;
        Boolean operand2 = null;
        Boolean result = null;
        // Boolean(String) gives true only for the text "true", ignoring case. Any other value,
        // including null, gives false.
        operand1 = new Boolean(operand1Arg.getArgValue());
        operand2 = new Boolean(operand2Arg.getArgValue());
        // Example: operands "true" and "false" give "false" with "and-value" and "true" with
        // "or-value".
        if ("and-value".equals(conditionArg.getArgValue())) {
            result = new Boolean(operand1.booleanValue() && operand2.booleanValue());
        } else if ("or-value".equals(conditionArg.getArgValue())) {
            result = new Boolean(operand1.booleanValue() || operand2.booleanValue());
        }
        return result.toString();
    }
}
