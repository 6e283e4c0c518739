/*
 * Statement that carries one expression, held through its getter and setter.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlReturn extends NdTemplateRepositorySrlStmt{

    public NdTemplateRepositorySrlExpr getSrlExpr();

    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
