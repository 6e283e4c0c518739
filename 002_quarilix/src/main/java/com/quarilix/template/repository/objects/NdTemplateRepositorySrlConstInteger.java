package com.quarilix.template.repository.objects;

/**
 * Integer constant stored as a long, so values beyond the int range fit.
 */
public interface NdTemplateRepositorySrlConstInteger extends NdTemplateRepositorySrlExpr {

    long getValue();

    void setValue(long value);

}
