/*
 * Reports that one key was found at a second location when it already existed at an earlier one.
 * It holds the key, the new location and the earlier location. The message is rebuilt on each call
 * by filling a localized pattern with the two locations only.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

public class NdDuplicateGUIDException extends com.quarilix.repository.base.NdRepositoryException {

  private NdLocation location;

  private com.quarilix.util.DeterminatorKey guid;

  private NdLocation originalLocation;


  NdDuplicateGUIDException (com.quarilix.util.DeterminatorKey guid, NdLocation location, NdLocation originalLocation) {
    this.guid = guid;
    this.location = location;
    this.originalLocation = originalLocation;
  }

  public String getMessage () {
    return NdStrings.format2("DuplicateReference", this.location, this.originalLocation);
  }

  /**
   * The key does not appear in the message, so callers that need it must read it here.
   */
  public com.quarilix.util.DeterminatorKey getGUID () {
    return this.guid;
  }

  public NdLocation getLocation () {
    return this.location;
  }

  public NdLocation getOriginalLocation () {
    return this.originalLocation;
  }

}
