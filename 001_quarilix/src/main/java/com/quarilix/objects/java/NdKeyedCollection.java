package com.quarilix.objects.java;

/**
 * The type of the rule language's associations: collections whose elements are found by key.
 */
public interface NdKeyedCollection
{
}
