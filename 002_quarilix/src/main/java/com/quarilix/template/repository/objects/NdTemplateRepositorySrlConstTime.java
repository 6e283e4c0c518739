package com.quarilix.template.repository.objects;

/**
 * Time constant kept as an unparsed string value.
 */
public interface NdTemplateRepositorySrlConstTime extends NdTemplateRepositorySrlExpr {

    String getValue();

    void setValue(String value);

}
