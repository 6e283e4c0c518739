/*
 * Base type for rule statements, each of which reports a numeric statement kind.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlStatement extends NdPromSrlEntityNode, NdPromSrlStatementTypeConstants {
    int getStatementType();
}
