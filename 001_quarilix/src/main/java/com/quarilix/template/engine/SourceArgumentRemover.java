/*
 * Clears the source arguments of an instantiation and then of every sub-instantiation, depth
 * first. It works by sending itself to each child's accept, so the same visit method runs on the
 * whole tree. The other visit methods do nothing.
 */
package com.quarilix.template.engine;

/**
 * Removes the source arguments of an instantiation and of its
 * sub-instantiations. Source arguments are kept by the instantiation that owns
 * the elements, so the element visits have nothing to do.
 */
class SourceArgumentRemover implements NdInstantiationVisitor {

    public void visit(NdInstantiation instantiation) throws NdInstantiationException {
        instantiation.setSourceArgs(null);
        NdInstantiation[] subInstantiations = instantiation.getSubInstantiations();
        for (int i = 0; i < subInstantiations.length; i++) {
            // Going through accept lets each sub-instantiation dispatch back to
            // visit(NdInstantiation), which repeats the clearing one level down.
            subInstantiations[i].accept(this);
        }
    }

    public void visit(NdStructuredInstance strInstance) {
    }

    public void visit(NdValuedInstance forwardRef) {
    }

    public void visit(NdInstantiationList list) {
    }
}
