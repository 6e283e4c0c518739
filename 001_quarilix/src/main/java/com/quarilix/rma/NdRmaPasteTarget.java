/*
 * Something that can name the container that pasted items go into.
 */
package com.quarilix.rma;

public interface NdRmaPasteTarget
{    
    public NdRmaPasteTargetContainer getPasteTargetContainer();  
}
