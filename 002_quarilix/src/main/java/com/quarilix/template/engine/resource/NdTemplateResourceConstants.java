/*
 * Shared string keys naming the fields that a template resource stores.
 */
package com.quarilix.template.engine.resource;

/**
 * NdTemplateResourceConstants
 * <p>
 * Template Resource Constants
 */
public interface NdTemplateResourceConstants
{
    // Template Field/Database Names

    public static final String TEMPLATE_RESOURCE_CONNECTION = "connection";
    public static final String TEMPLATE_RESOURCE_TEMPLATE = "template";
    public static final String TEMPLATE_RESOURCE_INSTANTIATION = "instantiation";
    /**
     * This is the only hyphenated key, and every value here is lowercase.
     */
    public static final String TEMPLATE_RESOURCE_METAPHOR_ELEMENT = "metaphor-element";

}
