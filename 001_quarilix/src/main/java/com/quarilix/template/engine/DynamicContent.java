package com.quarilix.template.engine;

/**
 * Marker of the content elements whose text is produced when an instantiation is
 * rendered: placeholders, conditionals and loops.
 */
public interface DynamicContent {
}
