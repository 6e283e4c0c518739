/*
 * ROM operation with an int type code that decides, entry by entry, whether it is allowed on a
 * given NdRomEntry.
 */
package com.quarilix.template.repository;

/**
 * Operation on the ROM.
 **/
public interface NdRomOperation extends NdRomOperationConstants {
    public int getOperationType();
    public boolean isAllowed( NdRomEntry entry ) throws NdRomException;
}
