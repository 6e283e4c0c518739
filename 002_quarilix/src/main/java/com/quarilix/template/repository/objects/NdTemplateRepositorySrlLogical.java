package com.quarilix.template.repository.objects;

/**
 * Marker subtype of the binary expression that adds no members.
 */
public interface NdTemplateRepositorySrlLogical extends NdTemplateRepositorySrlBinaryExpr {
}
