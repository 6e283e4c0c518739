/*
 * Pairs a property name with an expression; extending both expression and statement lets it appear
 * in either position.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlMemberProperty extends NdTemplateRepositorySrlExpr,NdTemplateRepositorySrlStmt{
    public String getPropName();
    public NdTemplateRepositorySrlExpr getSrlExpr ();
    
    public void setPropName(String propName);
    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
