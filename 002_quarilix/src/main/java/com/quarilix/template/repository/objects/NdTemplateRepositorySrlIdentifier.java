package com.quarilix.template.repository.objects;

/**
 * Expression that refers to something by a single identifier string.
 */
public interface NdTemplateRepositorySrlIdentifier extends NdTemplateRepositorySrlExpr {

    String getIdentifier();

    void setIdentifier(String identifier);

}
