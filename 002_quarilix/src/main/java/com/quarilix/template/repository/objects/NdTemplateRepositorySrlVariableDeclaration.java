/*
 * Statement that declares a variable from a name, a type and an initial-value expression. Unlike
 * the variable description it has no comment field, and its name accessor is called variable name.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlVariableDeclaration Interface.
 */
public interface NdTemplateRepositorySrlVariableDeclaration extends NdTemplateRepositorySrlStmt{
    public NdTemplateRepositorySrlGenericType getSrlGenericType();
    public NdTemplateRepositorySrlExpr getInitialValueSrlExpr();
    public String getVariableName();

    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlType);
    public void setInitialValueSrlExpr(NdTemplateRepositorySrlExpr initialValueSrlExpr);
    public void setVariableName(String variableName);
}
