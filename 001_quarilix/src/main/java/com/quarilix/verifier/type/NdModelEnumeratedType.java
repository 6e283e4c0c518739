/*
 * Enumeration type giving its items, first and last item, and lookup of an item by name.
 */
package com.quarilix.verifier.type;

public interface NdModelEnumeratedType extends NdModelType
{

    NdModelEnumeratedItemType[] getItems();

    NdModelEnumeratedItemType getLastItem();

    NdModelEnumeratedItemType getFirstItem();

    NdModelEnumeratedItemType findItem( String name );

}
