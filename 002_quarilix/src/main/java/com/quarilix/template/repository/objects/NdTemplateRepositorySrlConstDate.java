package com.quarilix.template.repository.objects;

/**
 * Date constant held as a string rather than as a parsed date type.
 */
public interface NdTemplateRepositorySrlConstDate extends NdTemplateRepositorySrlExpr {

    String getValue();

    void setValue(String value);

}
