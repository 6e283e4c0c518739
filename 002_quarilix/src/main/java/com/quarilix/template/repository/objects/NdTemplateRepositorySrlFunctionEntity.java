/*
 * Repository entity for a function: a comment, a name, an execution-mode string, a return generic
 * type, a parameter array and body statements.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlFunctionEntity extends NdTemplateRepositoryEntity {

    String getComment();

    String getName();

    /**
     * The execution mode is a free string, the same kind of field the event rule carries.
     */
    String getFunctionalExecutionMode();

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    /**
     * Parameters use their own node type, distinct from call arguments and bindings.
     */
    NdTemplateRepositorySrlParameter[] getSrlParameters();

    NdTemplateRepositorySrlStmt[] getBodySrlStmts();

    void setComment(String comment);

    void setName(String name);

    void setFunctionalExecutionMode(String functionalExecutionMode);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setSrlParameters(NdTemplateRepositorySrlParameter[] srlParameters);

    void setBodySrlStmts(NdTemplateRepositorySrlStmt[] bodySrlStmts);

}
