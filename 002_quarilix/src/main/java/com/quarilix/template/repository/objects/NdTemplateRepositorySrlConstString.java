package com.quarilix.template.repository.objects;

/**
 * String literal expression that wraps a single string value.
 */
public interface NdTemplateRepositorySrlConstString extends NdTemplateRepositorySrlExpr {

    String getValue();

    void setValue(String value);

}
