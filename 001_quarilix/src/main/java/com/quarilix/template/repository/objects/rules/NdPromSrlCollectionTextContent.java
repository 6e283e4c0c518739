package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * 
 * The element behaves like a special text content extension.
 * 
 */
public interface NdPromSrlCollectionTextContent extends SrlMarker,
    NdPromTextContent
{
}
