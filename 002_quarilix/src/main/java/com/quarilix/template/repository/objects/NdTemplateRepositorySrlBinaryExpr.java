/*
 * Base for two-operand expressions, holding two SRL expressions and an int operator code; the
 * arithmetic, comparison and logical nodes extend it.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlBinaryExpr extends NdTemplateRepositorySrlExpr {

    NdTemplateRepositorySrlExpr getSrlExpr1();

    NdTemplateRepositorySrlExpr getSrlExpr2();

    int getOperator();

    void setSrlExpr1(NdTemplateRepositorySrlExpr srlExpr1);

    void setSrlExpr2(NdTemplateRepositorySrlExpr srlExpr2);

    void setOperator(int operator);

}
