/*
 * Entry set that passes its directory and its recursive and logically-deleted flags unchanged to
 * NdRomEntrySet, adding nothing.
 */
package com.quarilix.template.repository;

/**
 * Implicit entry set.
 **/
public class NdRomImplicitEntrySet extends NdRomEntrySet {

  public NdRomImplicitEntrySet( NdRomDirectory romDirectory, boolean recursive, boolean includeLogicallyDeletedEntries) {
    super(romDirectory, recursive, includeLogicallyDeletedEntries);
  }
}
