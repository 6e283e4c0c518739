/*
 * Base for assignment statements that holds only the assignee expression; its subtypes add the
 * value being assigned.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlGenericAssignment extends NdTemplateRepositorySrlStmt {

    NdTemplateRepositorySrlExpr getAssigneeSrlExpr();

    void setAssigneeSrlExpr(NdTemplateRepositorySrlExpr assigneeSrlExpr);

}
