/*
 * Integer codes for ROM operation kinds: reading and writing entries and attributes, locking,
 * unlocking, versioning, listing, creating, deleting and lookup. NdRomOperation extends this
 * interface, so implementors can use the names without qualification.
 */
package com.quarilix.template.repository;

/**
 * Interface describing constants used for different types of operations.
 **/
public interface NdRomOperationConstants {

    /**
     * Codes run from 0 to 10 without gaps, and each is distinct.
     */
    public final static int READ_ENTRY = 0;
    public final static int WRITE_ENTRY = 1;
    public final static int READ_ATTRIBUTES = 2;
    public final static int WRITE_ATTRIBUTES = 3;
    public final static int LOCK_ENTRY = 4;
    public final static int UNLOCK_ENTRY = 5;
    public final static int VERSION_ENTRY = 6;
    public final static int LIST_ENTRIES = 7;
    public final static int CREATE_ENTRIES = 8;
    public final static int DELETE_ENTRIES = 9;
    public final static int LOOKUP_ENTRIES = 10;
}
