/*
 * Try statement made of three arrays: body statements, catch clauses and finally statements. Each
 * array is set whole, and nothing here requires catches or finally statements to be present.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlTry Interface.
 */
public interface NdTemplateRepositorySrlTry extends NdTemplateRepositorySrlStmt{

    public NdTemplateRepositorySrlCatch[] getSrlCatches();
    public NdTemplateRepositorySrlStmt[] getFinallySrlStmts();
    public NdTemplateRepositorySrlStmt[] getSrlStmts();

    public void setSrlCatches(NdTemplateRepositorySrlCatch[] srlCatches);
    public void setFinallySrlStmts(NdTemplateRepositorySrlStmt[] finallySrlStmts);
    public void setSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts);
}
