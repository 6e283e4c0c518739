package com.quarilix.template.repository.objects;

/**
 * Expression node with no members, carrying no name or operand.
 */
public interface NdTemplateRepositorySrlIt extends NdTemplateRepositorySrlExpr {
}
