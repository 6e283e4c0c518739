/*
 * Declares one visit overload for each instantiation node kind: the whole instantiation,
 * structured instances, valued instances and lists. A walker handles each node by type and may
 * stop with NdInstantiationException.
 */
package com.quarilix.template.engine;

/**
 * Interface to the visitor design pattern for walking instantiation trees.
 */
public interface NdInstantiationVisitor {

    public void visit(NdInstantiation instantiation)
                throws NdInstantiationException;

    public void visit(NdStructuredInstance strInstance)
                throws NdInstantiationException;

    public void visit(NdValuedInstance forwardRef)
                throws NdInstantiationException;

    public void visit(NdInstantiationList list)
                throws NdInstantiationException;
}
