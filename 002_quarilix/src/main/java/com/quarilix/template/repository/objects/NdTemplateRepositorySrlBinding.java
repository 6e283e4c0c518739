/*
 * Named argument that binds an SRL expression to a parameter by name, unlike the plain argument
 * node, which carries no parameter name.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlBinding extends NdTemplateRepositorySrlGenericArg {

    String getParameterName();

    NdTemplateRepositorySrlExpr getSrlExpr();

    void setParameterName(String parameterName);

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
