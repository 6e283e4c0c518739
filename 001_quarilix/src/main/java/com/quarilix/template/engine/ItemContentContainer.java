package com.quarilix.template.engine;

/**
 * Marks a content container whose content belongs to a repository item: the content sections of
 * templates and instances. Callers that meet such a container can find the owning item through the
 * section's template or associated instance element.
 */
public interface ItemContentContainer {
}
