/*
 * Range test expression: a tested SRL expression with lower and upper limit expressions, plus
 * flags for case-insensitive comparison and negation.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlBetween extends NdTemplateRepositorySrlExpr {

    boolean getCaseInsensitive();

    /**
     * Negation is stored as a flag on this node rather than by wrapping the node in another
     * expression.
     */
    boolean getNegated();

    NdTemplateRepositorySrlExpr getSrlExpr();

    NdTemplateRepositorySrlExpr getLowerLimitSrlExpr();

    NdTemplateRepositorySrlExpr getUpperLimitSrlExpr();

    void setCaseInsensitive(boolean caseInsensitive);

    void setNegated(boolean negated);

    void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);

    void setLowerLimitSrlExpr(NdTemplateRepositorySrlExpr lowerLimitSrlExpr);

    void setUpperLimitSrlExpr(NdTemplateRepositorySrlExpr upperLimitSrlExpr);

}
