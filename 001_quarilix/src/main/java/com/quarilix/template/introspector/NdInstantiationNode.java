/*
 * Marker interface for instantiation display nodes; adds no members.
 */
package com.quarilix.template.introspector;

public interface NdInstantiationNode extends NdAbstractInstanceNode {
    
} // NdInstantiationNode
