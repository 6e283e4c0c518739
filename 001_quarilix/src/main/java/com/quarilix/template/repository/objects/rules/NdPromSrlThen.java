/*
 * Marker type for a rule node that holds a list of statements.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlThen extends NdPromSrlEntityNode, NdPromSrlStatementsContainer {
}
