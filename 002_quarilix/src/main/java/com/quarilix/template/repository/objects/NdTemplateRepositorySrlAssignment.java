/*
 * Plain assignment statement: the inherited assignee takes the value of one SRL expression.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlAssignment extends NdTemplateRepositorySrlGenericAssignment {

    NdTemplateRepositorySrlExpr getSrlExpr();

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
