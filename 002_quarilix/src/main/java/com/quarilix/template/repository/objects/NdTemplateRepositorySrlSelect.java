/*
 * Select statement built from an expression, an array of cases, an array of otherwise statements
 * and a case-insensitive flag. Each part is read and replaced whole through its own accessor pair.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlSelect Interface.
 */
public interface NdTemplateRepositorySrlSelect extends NdTemplateRepositorySrlStmt {
    
    public boolean getCaseInsensitive();
    public NdTemplateRepositorySrlCase[] getSrlCases();
    public NdTemplateRepositorySrlExpr getSrlExpr();
    public NdTemplateRepositorySrlStmt[] getOtherwiseSrlStmts();


    public void setCaseInsensitive(boolean caseInsensitive);
    public void setSrlCases(NdTemplateRepositorySrlCase[] srlCases);
    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
    public void setOtherwiseSrlStmts(NdTemplateRepositorySrlStmt[] otherwiseSrlStmts);
}
