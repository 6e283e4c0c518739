package com.quarilix.template.engine;

/**
 * Marker interface for template keys.
 */
public interface TemplateKey {}
