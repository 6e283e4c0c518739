/*
 * Concatenation of two SRL expressions; it has the two-operand shape but carries no operator and
 * does not extend the binary base.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlConcat extends NdTemplateRepositorySrlExpr {

    NdTemplateRepositorySrlExpr getSrlExpr1();

    NdTemplateRepositorySrlExpr getSrlExpr2();

    void setSrlExpr1(NdTemplateRepositorySrlExpr srlExpr1);

    void setSrlExpr2(NdTemplateRepositorySrlExpr srlExpr2);

}
