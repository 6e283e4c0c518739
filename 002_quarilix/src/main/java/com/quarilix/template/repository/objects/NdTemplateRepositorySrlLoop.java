/*
 * Loop statement with a condition expression, body statements and a while flag.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlLoop extends NdTemplateRepositorySrlStmt {

    boolean getWhile();

    NdTemplateRepositorySrlStmt[] getSrlStmts();

    NdTemplateRepositorySrlExpr getSrlExpr();

    /**
     * The parameter is named whileLoop because while is a reserved word in Java.
     */
    void setWhile(boolean whileLoop);

    void setSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts);

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
