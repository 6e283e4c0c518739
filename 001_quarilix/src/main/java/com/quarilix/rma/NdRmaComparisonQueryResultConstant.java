/*
 * Adds no members to NdRmaComparisonQueryResultConstants and offers the same constants under
 * another name.
 */
package com.quarilix.rma;

public interface NdRmaComparisonQueryResultConstant extends NdRmaComparisonQueryResultConstants
{
}
