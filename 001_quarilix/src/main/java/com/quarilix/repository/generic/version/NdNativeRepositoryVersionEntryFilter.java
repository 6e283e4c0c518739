/*
 * Hides directories named __Attic from repository listings, while every non-directory entry and
 * every directory with any other name is accepted.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;

public class NdNativeRepositoryVersionEntryFilter
  implements NdRepositoryEntryFilter
{
  private static final String ATTIC_DIR = "__Attic"; // $NON-NLS-1$

  public boolean accepts(NdRepositoryEntry entry)
      throws NdRepositoryException
  {
    // Files skip the name check, so a file named __Attic is still accepted.
    if (!(entry instanceof NdRepositoryDirectory))
    {
      return (true);
    }

    if ( !ATTIC_DIR.equals(entry.getName()))
    {
      return (true);
    }

    return (false);
  }
}
