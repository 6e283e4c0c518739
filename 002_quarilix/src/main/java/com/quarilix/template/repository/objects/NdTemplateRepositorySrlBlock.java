/*
 * Statement node that groups an ordered array of nested statements.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlBlock extends NdTemplateRepositorySrlStmt {

    NdTemplateRepositorySrlStmt[] getSrlStmts();

    void setSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts);

}
