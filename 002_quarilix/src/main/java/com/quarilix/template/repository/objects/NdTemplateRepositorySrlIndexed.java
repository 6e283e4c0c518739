/*
 * Indexed access expression: a base expression with an array of index expressions, which allows
 * several indices at once.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlIndexed extends NdTemplateRepositorySrlExpr {

    NdTemplateRepositorySrlExpr getSrlExpr();

    NdTemplateRepositorySrlExpr[] getIndexSrlExprs() ;

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

    void setIndexSrlExprs(NdTemplateRepositorySrlExpr[] indexSrlExprs) ;

}
