/*
 * Marker contract for metaphor nodes backed by applet instantiation elements.
 */
package com.quarilix.template.introspector;

public interface NdAppletNode extends NdMetaphorNode {

}
