/*
 * Reason code list type giving its items and lookup by item id.
 */
package com.quarilix.verifier.type;

public interface NdModelReasonCodeListType extends NdModelType
{

    NdModelReasonCodeType[] getItems();

    NdModelReasonCodeType findItem( String itemId );

}
