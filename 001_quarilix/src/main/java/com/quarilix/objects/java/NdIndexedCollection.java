package com.quarilix.objects.java;

/**
 * The type of the rule language's fixed arrays: collections whose elements are read by position.
 */
public interface NdIndexedCollection
{
}
