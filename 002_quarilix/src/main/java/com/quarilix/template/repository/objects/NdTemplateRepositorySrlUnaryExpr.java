/*
 * Base for unary expressions holding one operand expression; the not and plus/minus nodes extend
 * it.
 */
package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlUnaryExpr Interface.
 */
public interface NdTemplateRepositorySrlUnaryExpr extends NdTemplateRepositorySrlExpr{
    public NdTemplateRepositorySrlExpr getSrlExpr();
    public void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
