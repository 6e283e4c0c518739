package com.quarilix.rma;

/**
 * The <CODE>NdRmaComparisonQueryResultItem</CODE> represents a single target difference 
 * of a repository model.   
 *
 */

public interface NdRmaComparisonQueryResultItem{

}
