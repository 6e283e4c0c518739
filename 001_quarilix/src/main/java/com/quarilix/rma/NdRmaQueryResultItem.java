package com.quarilix.rma;

/**
 * Marker interface for query results of different types.
 * 
 */

public interface NdRmaQueryResultItem
{
}
