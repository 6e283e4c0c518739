/*
 * Marker type for an else block: a visitable node that holds statements.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlElse extends NdPromSrlEntityNode, NdPromSrlStatementsContainer {

}
