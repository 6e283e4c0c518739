/*
 * Holds a ruleflow variable's name, its SRL type and an initial-value SRL expression; unlike flow
 * items, it extends no other interface.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositoryRuleflowVariable {

    String getName();

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    NdTemplateRepositorySrlExpr getInitialValueSrlExpr();

    void setName(String name);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

    void setInitialValueSrlExpr(NdTemplateRepositorySrlExpr initialValueSrlExpr);

}
