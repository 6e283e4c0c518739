/*
 * Statement that declares a named object of a generic type with initializer statements: the same
 * shape as the create node plus an object name.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlLocalNamedObject extends NdTemplateRepositorySrlStmt {

    String getObjectName();

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlStmt[] getInitializerSrlStmts();

    void setObjectName(String objectName);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setInitializerSrlStmts(NdTemplateRepositorySrlStmt[] initializerSrlStmts) ;

}
