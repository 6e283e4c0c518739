/*
 * Container that takes pasted items: it checks room for a count and compares content.
 */
package com.quarilix.rma;

public interface NdRmaPasteTargetContainer
{   
    public boolean canAddCount( int count );
    
    public boolean isContentEqual( Object objToCompare );
}
