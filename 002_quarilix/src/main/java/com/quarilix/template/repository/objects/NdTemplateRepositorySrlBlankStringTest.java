package com.quarilix.template.repository.objects;

/**
 * Unary test for blank strings that carries a negation flag.
 */
public interface NdTemplateRepositorySrlBlankStringTest extends NdTemplateRepositorySrlUnaryExpr {

    boolean getNegated();

    void setNegated(boolean negated);

}
