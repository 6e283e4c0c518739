/*
 * Assignment statement that stores an int operator code and the right-hand SRL expression,
 * alongside the inherited assignee.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlArithmeticAssignment extends NdTemplateRepositorySrlGenericAssignment {

    /**
     * The operator is a raw int, and no codes for it are declared here.
     */
    int getOperator();

    NdTemplateRepositorySrlExpr getSrlExpr();

    void setOperator(int operator);

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
