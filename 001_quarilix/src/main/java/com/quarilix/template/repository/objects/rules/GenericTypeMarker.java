package com.quarilix.template.repository.objects.rules;

/**
 * Marker interface.  Gets implemented by content objects that can
 * contain GenericType content.
 */
public interface GenericTypeMarker {
}
