/*
 * Statement that creates an object of a generic type with initializer statements. Unlike the
 * instantiation node, it is a statement, not an expression.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlCreate extends NdTemplateRepositorySrlStmt {

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlStmt[] getInitializerSrlStmts();

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] initializerSrlStmts);

}
