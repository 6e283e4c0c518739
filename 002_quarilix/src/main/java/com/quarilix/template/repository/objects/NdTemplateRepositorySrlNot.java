package com.quarilix.template.repository.objects;

/**
 * NdTemplateRepositorySrlNot Interface.
 */
public interface NdTemplateRepositorySrlNot extends NdTemplateRepositorySrlUnaryExpr {
}
