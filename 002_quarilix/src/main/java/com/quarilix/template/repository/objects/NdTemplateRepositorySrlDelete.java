package com.quarilix.template.repository.objects;

/**
 * Statement node holding the SRL expression whose target is deleted.
 */
public interface NdTemplateRepositorySrlDelete extends NdTemplateRepositorySrlStmt {

    NdTemplateRepositorySrlExpr getSrlExpr();

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
