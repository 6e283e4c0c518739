package com.quarilix.verifier.type;

/**
 * An enumerated item type is an item of the enumeration
 */
public interface NdModelEnumeratedItemType extends NdModelType
{

    /**
     * Get the parent enumeration type.
     * 
     * @return the enumeration
     */
    NdModelEnumeratedType getEnumeratedType();
    
    /**
     * Get the item name.
     * 
     * @return the item name
     */
    String getName();
    
    /**
     * Get the order in the list.
     * 
     * @return the order
     */
    int getOrder();

}
