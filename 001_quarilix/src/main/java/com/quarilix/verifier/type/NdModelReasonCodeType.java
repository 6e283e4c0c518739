/*
 * Single reason code type with its list, name, rank, code and message.
 */
package com.quarilix.verifier.type;

public interface NdModelReasonCodeType extends NdModelType
{

    NdModelReasonCodeListType getReasonCodeListType();

    String getName();

    int getRank();

    String getCode();

    String getMessage();
    
}
