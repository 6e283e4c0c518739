/*
 * Describes a variable by comment, name, type and an initial-value expression. It declares no
 * supertype; the entity and ruleset-item variants add their contracts on top.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlVariable{
    public String getComment();
    public String getName();
    public NdTemplateRepositorySrlGenericType getSrlGenericType();
    public NdTemplateRepositorySrlExpr getInitialValueSrlExpr();

    public void setComment(String comment);
    public void setName(String name);
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);
    public void setInitialValueSrlExpr(NdTemplateRepositorySrlExpr initialValueSrlExpr);
}
