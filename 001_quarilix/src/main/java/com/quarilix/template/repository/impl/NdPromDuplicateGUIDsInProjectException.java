/*
 * Reports GUIDs that occur more than once in a project by wrapping the resolver's duplicate-GUID
 * exception and delegating key and location lookups to it. getMessage writes each duplicated key
 * as DuplicateGUID text followed by a colon and newline, then one tab-indented line per location,
 * so two locations for one key give three lines. With no duplicates the message is empty.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdDuplicateGUIDsInResolverException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.DeterminatorKey;

public class NdPromDuplicateGUIDsInProjectException extends NdRomException {

  private NdDuplicateGUIDsInResolverException resolverException;

  NdPromDuplicateGUIDsInProjectException(
    NdDuplicateGUIDsInResolverException resolverException) {
    this.resolverException = resolverException;
  }

  public DeterminatorKey[] getDuplicatedGuids() {
    return resolverException.getDuplicatedGuids();
  }

  public NdLocation[] getLocations(DeterminatorKey guid) {
    return resolverException.getLocations(guid);
  }

  public String getMessage() {
    StringBuffer buf = new StringBuffer();
    DeterminatorKey[] duplicatedGuids = getDuplicatedGuids();
    for (int i = 0; i < duplicatedGuids.length; i++) {
      DeterminatorKey guid = duplicatedGuids[i];
      buf.append(NdStrings.formatString("DuplicateGUID", guid));
      buf.append(":\n");
      NdLocation[] locations = getLocations(guid);
      for (int k = 0; k < locations.length; k++) {
        NdLocation location = locations[k];
        buf.append('\t');
        buf.append(location);
        buf.append('\n');
      }
    }

    return buf.toString();
  }

}
