/*
 * Adds no members of its own; it only extends the instantiation-element interface.
 */
package com.quarilix.template.engine;

public interface NdIInstantiation extends com.quarilix.template.engine.NdIInstantiationElement {
}
