/*
 * Marker interface; adds nothing to the abstract list node contract.
 */
package com.quarilix.template.introspector;

public interface NdInstanceListNode extends NdAbstractInstanceListNode {

} // NdInstanceListNode
