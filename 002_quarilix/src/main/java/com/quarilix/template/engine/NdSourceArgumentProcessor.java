/*
 * Applies a new SourceArgumentRemover visitor to the given instantiation through its accept
 * method, one visitor per call.
 */
package com.quarilix.template.engine;

public class NdSourceArgumentProcessor {
    public static void remove(NdInstantiation instantiation)
        throws NdInstantiationException {
        SourceArgumentRemover visitor = new SourceArgumentRemover();
        instantiation.accept(visitor);
    }
}
