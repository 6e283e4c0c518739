package com.quarilix.template.repository.objects;

/**
 * Cast expression that pairs an SRL expression with a target generic type, which may be any type
 * node.
 */
public interface NdTemplateRepositorySrlCast extends NdTemplateRepositorySrlExpr {

    NdTemplateRepositorySrlExpr getSrlExpr();

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

}
