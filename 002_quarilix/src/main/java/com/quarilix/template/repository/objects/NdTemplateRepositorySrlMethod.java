/*
 * Models a method node as a name, an expression and an array of generic arguments. Like the
 * member-property node, it extends both the expression and statement interfaces.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlMethod extends NdTemplateRepositorySrlExpr,NdTemplateRepositorySrlStmt{
    public String getMethodName();
    public NdTemplateRepositorySrlExpr getSrlExpr ();
    public NdTemplateRepositorySrlGenericArg[] getSrlGenericArgs();

    public void setMethodName(String methodName);
    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
    public void setSrlGenericArgs(NdTemplateRepositorySrlGenericArg[] srlGenericArgs);
}
