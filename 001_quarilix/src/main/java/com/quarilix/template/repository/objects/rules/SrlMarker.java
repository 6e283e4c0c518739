package com.quarilix.template.repository.objects.rules;

/**
 * Marker interface.
 */
public interface SrlMarker
{
}
