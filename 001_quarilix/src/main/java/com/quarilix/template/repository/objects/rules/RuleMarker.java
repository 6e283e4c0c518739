package com.quarilix.template.repository.objects.rules;

/**
 * Marker interface without members.
 */
public interface RuleMarker {
}
