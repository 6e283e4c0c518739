package com.quarilix.template.engine;

/**
 * Marker interface.
 */
public interface TemplatePathMarker
{

}
