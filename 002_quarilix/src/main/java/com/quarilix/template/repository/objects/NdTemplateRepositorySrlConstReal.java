package com.quarilix.template.repository.objects;

/**
 * Real-number constant whose value is held as a double.
 */
public interface NdTemplateRepositorySrlConstReal extends NdTemplateRepositorySrlExpr {

    double getValue();

    void setValue(double value);

}
