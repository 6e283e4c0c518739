/*
 * Describes a pattern by comment, name and type, plus two expressions: one for a collection and
 * one for a constraint. It declares no supertype, whereas the ruleset-item variant gains
 * Serializable through the ruleset-item interface.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPattern{
    public String getComment();
    public String getName();
    public NdTemplateRepositorySrlGenericType getSrlGenericType();
    public NdTemplateRepositorySrlExpr getCollectionSrlExpr();
    public NdTemplateRepositorySrlExpr getConstraintSrlExpr();

    public void setComment(String comment);
    public void setName(String name);
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);
    public void setCollectionSrlExpr(NdTemplateRepositorySrlExpr collectionSrlExpr);
    public void setConstraintSrlExpr(NdTemplateRepositorySrlExpr constraintSrlExpr);
}
