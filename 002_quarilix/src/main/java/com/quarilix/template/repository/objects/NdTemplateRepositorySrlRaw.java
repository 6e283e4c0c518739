/*
 * Wraps a single expression and, by extending both interfaces, serves as an expression or a
 * statement.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlRaw Interface.
 */
public interface NdTemplateRepositorySrlRaw extends NdTemplateRepositorySrlExpr, NdTemplateRepositorySrlStmt{
    public NdTemplateRepositorySrlExpr getSrlExpr();
    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
