/*
 * Marker type for a do block: a visitable node that holds statements.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlDo extends NdPromSrlEntityNode, NdPromSrlStatementsContainer {

}
