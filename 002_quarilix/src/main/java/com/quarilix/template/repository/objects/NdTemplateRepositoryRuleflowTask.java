/*
 * Describes a ruleflow task item through getter and setter pairs: an implementation name, an int
 * kind, SRL types for the return value and the parameters, input SRL expressions, and the name of
 * an output variable.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositoryRuleflowTask extends NdTemplateRepositoryRuleflowFlowItem {

    /**
     * Kind codes returned by getType: 1 for a ruleset implementation and 2 for a function
     * implementation.
     */
    public static final int TYPE_RULESET = 1;
    public static final int TYPE_FUNCTION = 2;

    String getImplementationName();

    int getType();

    NdTemplateRepositorySrlGenericType getReturnSrlGenericType();

    /**
     * Parameter types and input expressions are held in separate arrays, and nothing in these
     * signatures ties their lengths together.
     */
    NdTemplateRepositorySrlGenericType[] getParameterSrlGenericTypes();

    NdTemplateRepositorySrlExpr[] getInputSrlExprs();

    String getOutputVariableName();

    void setImplementationName(String implementationName);

    void setType(int type);

    void setReturnSrlGenericType(NdTemplateRepositorySrlGenericType returnSrlGenericType);

    void setParameterSrlGenericTypes(NdTemplateRepositorySrlGenericType[] parameterSrlGenericTypes);

    void setInputSrlExprs(NdTemplateRepositorySrlExpr[] inputSrlExprs);

    void setOutputVariableName(String outputVariableName);

}
