package com.quarilix.template.repository.objects;

/**
 * Binary comparison that adds case-insensitive and negation flags to the inherited operands and
 * operator code.
 */
public interface NdTemplateRepositorySrlComparison extends NdTemplateRepositorySrlBinaryExpr {

    boolean getCaseInsensitive();

    boolean getNegated();

    void setCaseInsensitive(boolean caseInsensitive);

    void setNegated(boolean negated);

}
