/*
 * Serializable rule body made of one condition expression and two statement arrays, then and else.
 * Setters replace each array whole; the interface states nothing about null or empty arrays.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

/**
 * NdTemplateRepositorySrlRuleBody Interface.
 */
public interface NdTemplateRepositorySrlRuleBody extends Serializable{
    public NdTemplateRepositorySrlStmt[] getElseSrlStmts();
    public NdTemplateRepositorySrlStmt[] getThenSrlStmts();
    public NdTemplateRepositorySrlExpr getConditionSrlExpr();

    public void setElseSrlStmts(NdTemplateRepositorySrlStmt[]elseSrlStmts);
    public void setThenSrlStmts(NdTemplateRepositorySrlStmt[] thenSrlStmts);
    public void setConditionSrlExpr(NdTemplateRepositorySrlExpr condtionSrlExpr);
}
