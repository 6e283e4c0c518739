/*
 * Always returns a new RmaNgDiffQueryGenerator for the given project and result; it creates no
 * other type.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryGeneratorFactory
{	
	
    public static NdRmaComparisonQueryGenerator createRmaComparisonQueryGenerator(NdRmaProject rmap, NdRmaComparisonQueryResult queryResult)
    {
        return new RmaNgDiffQueryGenerator(rmap, queryResult);
    }
	
	
}
