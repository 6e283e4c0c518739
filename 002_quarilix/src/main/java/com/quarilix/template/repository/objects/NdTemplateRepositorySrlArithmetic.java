/*
 * Marker subtype of the binary expression that adds no members of its own.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlArithmetic extends NdTemplateRepositorySrlBinaryExpr {
}
