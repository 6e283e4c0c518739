/*
 * Request to create an entry under a directory. It carries the new entry's schema type and its
 * location.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdRomSchemaElement;

public class NdPromDirectoryEntryCreateAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  private NdRomSchemaElement entryType;
  private NdLocation entryLocation;

  /**
   * The directory becomes the target entry, while entryType and entryLocation are stored as given
   * without checks.
   */
  public NdPromDirectoryEntryCreateAuthorizationRequest(NdPromDirectory rootDirectory, NdRomSchemaElement entryType, NdLocation entryLocation)
  {
    super(rootDirectory);
    this.entryType = entryType;
    this.entryLocation = entryLocation;
  }

  public NdRomSchemaElement getEntryType()
  {
    return entryType;
  }

  public NdLocation getEntryLocation()
  {
    return entryLocation;
  }
}
