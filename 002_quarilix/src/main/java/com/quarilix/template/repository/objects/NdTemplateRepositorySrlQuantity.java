/*
 * Expression node that attaches a unit string to a value expression, each with its own getter and
 * setter.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlQuantity Interface.
 */
public interface NdTemplateRepositorySrlQuantity extends NdTemplateRepositorySrlExpr{
    public NdTemplateRepositorySrlExpr getSrlExpr();
    public String getUnit();

    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
    public void setUnit(String unit);
}
