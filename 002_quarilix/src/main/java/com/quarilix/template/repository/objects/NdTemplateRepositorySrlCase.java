/*
 * One branch of a multi-way choice: a match expression with its attached statements. It is
 * Serializable directly and is neither an expression nor a statement.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlCase extends Serializable {

    NdTemplateRepositorySrlStmt[] getSrlStmts();

    NdTemplateRepositorySrlExpr getSrlExpr();

    void setSrlStmts(NdTemplateRepositorySrlStmt[] srlStmts);

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
