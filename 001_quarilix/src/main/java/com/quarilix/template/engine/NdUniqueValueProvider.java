package com.quarilix.template.engine;

/**
 * Marker interface for default value providers that supply unique values.
 */
public interface NdUniqueValueProvider extends NdProvidesDefaultValue {
}
