/*
 * Throw statement holding one expression, exposed through a getter and setter pair.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlThrow Interface.
 */
public interface NdTemplateRepositorySrlThrow extends NdTemplateRepositorySrlStmt {

    public NdTemplateRepositorySrlExpr getSrlExpr();

    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
