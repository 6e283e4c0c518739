/*
 * Gathers several duplicated keys, each with every location where it appeared, and renders them as
 * one multi-line localized message. The constructor pairs the two arrays by index and stores each
 * location list as an array in a table keyed by its key. Every getter hands out a fresh copy, so
 * callers never change the stored arrays.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

import java.util.Hashtable;
import java.util.Vector;

public class NdDuplicateGUIDsInResolverException extends com.quarilix.repository.base.NdRepositoryException {

  com.quarilix.util.DeterminatorKey[] guids;

  Hashtable locationsByGuid;


  /**
   * guids and locationsLists are parallel: locationsLists[i] holds the locations of guids[i], so
   * it needs at least guids.length entries. A key passed twice keeps only its later list in the
   * table.
   */
  NdDuplicateGUIDsInResolverException (com.quarilix.util.DeterminatorKey[] guids, Vector[] locationsLists) {
    this.guids = new com.quarilix.util.DeterminatorKey[guids.length];
    System.arraycopy(guids, 0, this.guids, 0, guids.length);
    this.locationsByGuid = new Hashtable();
    for (int i = 0; i < guids.length; i++) {
      Vector locations = locationsLists[i];
      NdLocation[] tmpLocations = new NdLocation[locations.size()];
      locations.copyInto(tmpLocations);
      this.locationsByGuid.put(guids[i], tmpLocations);
    }
  }

  public com.quarilix.util.DeterminatorKey[] getDuplicatedGuids () {
    com.quarilix.util.DeterminatorKey[] copy = new com.quarilix.util.DeterminatorKey[this.guids.length];
    System.arraycopy(this.guids, 0, copy, 0, copy.length);
    return copy;
  }

  public NdLocation[] getLocations (com.quarilix.util.DeterminatorKey guid) {
    // A key not given to the constructor gets null from the table, and reading its length then
    // throws NullPointerException.
    NdLocation[] locations = (NdLocation[])this.locationsByGuid.get(guid);
    NdLocation[] tmpLocations = new NdLocation[locations.length];
    System.arraycopy(locations, 0, tmpLocations, 0, locations.length);
    return tmpLocations;
  }

  public String getMessage () {
    // The first key's summary is appended straight after the header with no newline, and later
    // keys each start on a new line. Each location then gets its own line, numbered from 0. For
    // example, two keys with 3 and 1 locations give 1 + 3 + 1 + 1 = 6 lines.
    StringBuffer msg = new StringBuffer(NdStrings.format1("DuplicatedGUIDs", Integer.toString(this.guids.length)));
    for (int i = 0; i < this.guids.length; i++) {
      if (i > 0) {
        msg.append("\n");
      }
      NdLocation[] locations = getLocations(this.guids[i]);
      msg.append(NdStrings.format2("DuplicateGUID", this.guids[i].toString(), Integer.toString(locations.length)));
      for (int j = 0; j < locations.length; j++) {
        msg.append("\n");
        msg.append(NdStrings.format2("DuplicateLocation", Integer.toString(j), locations[j].toString()));
      }
    }
    return msg.toString();
  }

}
