package com.quarilix.template.repository.objects;

/**
 * Marker subtype of the unary expression that adds no members of its own.
 */
public interface NdTemplateRepositorySrlAvailable extends NdTemplateRepositorySrlUnaryExpr {
}
