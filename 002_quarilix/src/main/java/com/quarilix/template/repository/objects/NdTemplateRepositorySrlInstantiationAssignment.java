/*
 * Assignment whose value is a new instance of a generic type built from initializer statements. It
 * combines the inherited assignee with the instantiation fields.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlInstantiationAssignment extends NdTemplateRepositorySrlGenericAssignment {

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlStmt[] getInitializerSrlStmts();

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] initializerSrlStmts);

}
