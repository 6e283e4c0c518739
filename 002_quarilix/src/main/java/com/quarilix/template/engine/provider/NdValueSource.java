package com.quarilix.template.engine.provider;

/**
 * Marker interface for providers that act as a value source.
 */
public interface NdValueSource {
}
