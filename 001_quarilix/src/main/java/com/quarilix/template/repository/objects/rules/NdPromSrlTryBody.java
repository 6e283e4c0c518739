/*
 * Marker type for a try body node that holds statements.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlTryBody extends NdPromSrlEntityNode, NdPromSrlStatementsContainer {
}
