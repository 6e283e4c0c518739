package com.quarilix.template.repository.objects;

/**
 * Timestamp constant stored as a string, like the date and time constants.
 */
public interface NdTemplateRepositorySrlConstTimeStamp extends NdTemplateRepositorySrlExpr {

    String getValue();

    void setValue(String value);

}
