/*
 * A generic call argument that carries one SRL expression, which can be read and replaced.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlArg extends NdTemplateRepositorySrlGenericArg {

    NdTemplateRepositorySrlExpr getSrlExpr();

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

}
