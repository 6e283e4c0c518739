/*
 * Lets a traversal see a chosen subset of a container's child elements.
 */
package com.quarilix.template.engine;

public interface NdContentFilter {
    NdContentElement[] filterElements(NdContentContainer container);
}
