/*
 * Expression that creates a value of a generic type with initializer statements; its statement
 * counterpart is the create node.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlInstantiation extends NdTemplateRepositorySrlExpr {

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlStmt[] getInitializerSrlStmts();

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] initializerSrlStmts);

}
