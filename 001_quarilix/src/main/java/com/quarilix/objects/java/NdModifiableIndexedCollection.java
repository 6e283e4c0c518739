package com.quarilix.objects.java;

/**
 * The type of the rule language's arrays: indexed collections that elements are added to and
 * removed from.
 */
public interface NdModifiableIndexedCollection extends NdIndexedCollection
{
}
