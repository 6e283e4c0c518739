/*
 * Conditional statement with a test expression and separate then and else statement arrays.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlIf extends NdTemplateRepositorySrlStmt {

    /**
     * There is no else-if field, so a chain of tests nests further if nodes inside this array.
     */
    NdTemplateRepositorySrlStmt[] getElseSrlStmts();

    NdTemplateRepositorySrlExpr getTestSrlExpr();

    NdTemplateRepositorySrlStmt[] getThenSrlStmts() ;

    void setElseSrlStmts(NdTemplateRepositorySrlStmt[] elseSrlStmts);

    void setTestSrlExpr(NdTemplateRepositorySrlExpr testSrlExpr);

    void setThenSrlStmts(NdTemplateRepositorySrlStmt[] thenSrlStmts);

}
