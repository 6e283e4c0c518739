/*
 * Type test expression that checks an SRL expression against a generic type, with a negation flag.
 * It holds its own operand instead of extending the unary expression base.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlClassTest extends NdTemplateRepositorySrlExpr {

    boolean getNegated();

    NdTemplateRepositorySrlExpr getSrlExpr();

    NdTemplateRepositorySrlGenericType getSrlGenericType();

    void setNegated(boolean negated);

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

    void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);

}
