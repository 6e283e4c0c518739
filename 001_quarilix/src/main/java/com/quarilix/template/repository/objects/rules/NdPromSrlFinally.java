/*
 * Marker type for a finally block: a visitable node that holds statements.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlFinally extends NdPromSrlEntityNode, NdPromSrlStatementsContainer {

}
