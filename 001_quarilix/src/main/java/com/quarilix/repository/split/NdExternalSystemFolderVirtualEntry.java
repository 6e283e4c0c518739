/*
 * Provides the shared base for in-memory entries that have no physical counterpart. Each entry
 * holds a location, a container directory and an optional map of attributes. The entry's name is
 * the last component of its location. `exists()` asks the container to look that name up.
 * Attributes are stored by ID and can be read back either all at once or by a list of requested
 * names. Locking and the local workspace operations throw `NdRepositoryException`. The status
 * queries return fixed values: not deleted, not protected, and virtual.
 */
package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * Base class of all virtual entry objects.
 */
public class NdExternalSystemFolderVirtualEntry
    implements
      NdWorkspaceEntry,
      NdRepositoryEntryAttributeProvider
{
  private NdLocation location;
  private NdRepositoryDirectory containerDirectory;
  /**
   * Null means the entry was given no attributes. Both attribute getters check for null before
   * using the map.
   */
  private NdHashMap attributeMap; // String -> NdRepositoryEntryAttribute

  /**
   * A shared zero-length result, returned when `attributeMap` is null so that callers never
   * receive null.
   */
  private final static NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];

  public NdExternalSystemFolderVirtualEntry(NdLocation location, NdRepositoryDirectory containerDirectory,
      NdRepositoryEntryAttribute[] attributes)
  {
    this.location = location;
    this.containerDirectory = containerDirectory;
    // Builds `attributeMap` from the array passed to the constructor. A null array leaves the map
    // null.
    setAttributes(attributes);
  }

  protected NdRepositoryEntryAttribute[] getAttributes()
  {
    // An entry built with a null attribute array gets the shared empty array back.
    if (attributeMap == null)
      return EMPTY_ATTRIBUTES;

    NdRepositoryEntryAttribute[] result = new NdRepositoryEntryAttribute[attributeMap.size()];
    int i = 0;
    // Walks the keys and fetches each value. The result length equals the map size, so with three
    // attributes stored, all three slots are filled.
    for (Enumeration e = attributeMap.keys(); e.hasMoreElements();)
    {
      result[i++] = (NdRepositoryEntryAttribute) attributeMap.get(e.nextElement());
    }
    return result;
  }

  protected void setAttributes(NdRepositoryEntryAttribute[] attributes)
  {
    // no attributes given: the entry has none
    if (attributes == null)
    {
      attributeMap = null;
      return;
    }
    // The map is created with the array length and a load factor of 1.0f. An empty array yields an
    // empty map rather than null, and both `getAttributes` and
    // `getRepositoryEntryAttributes(null)` then return arrays of length 0.
    attributeMap = new NdHashMap(attributes.length, 1.0f);
    for (int i = 0; i < attributes.length; i++)
    {
      // Keys each attribute by its `getAttbId()`, which is the key `getRepositoryEntryAttributes`
      // uses to look up requested names.
      attributeMap.put(attributes[i].getAttbId(), attributes[i]);
    }
  }

  public boolean exists()
  {
    try
    {
      // Existence depends entirely on the container's registry. A repository exception while
      // looking the name up is reported as false rather than passed on.
      return getContainerDirectory().lookupRepositoryEntry(getName()) != null;
    } catch (NdRepositoryException x)
    {
      return false;
    }
  }

  public String getName() throws NdRepositoryException
  {
    // Takes the last location component. For a location with components "x", "y", "z", the name is
    // "z".
    return location.getComponent(location.getComponentLength() - 1);
  }

  /**
   * A virtual entry has no physical backing, so both this method and `getPhysicalRepositoryEntry`
   * return null.
   */
  public Object getPhysicalDescription()
  {
    return null;
  }

  public NdRepositoryDirectory getContainerDirectory()
  {
    return containerDirectory;
  }

  public NdRepositoryEntry getPhysicalRepositoryEntry()
  {
    return null;
  }

  public boolean isDeleted()
  {
    return false;
  }

  public void lock() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "lock")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void unlock() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "unlock")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public NdLocation getLocation() throws NdRepositoryException
  {
    return location;
  }

  /**
   * Always true for this class and its subclasses. It marks the entries as the in-memory kind that
   * rejects the operations below.
   */
  public boolean isVirtual()
  {
    return true;
  }

  // local workspace functions follow from now on (which are not allowed on virtual entries)

  public void cancelCheckOut() throws NdRepositoryException
  {
    // Each local workspace operation that would change or inspect version state throws. The status
    // queries further down, such as `isMarkedForDeletion`, return false instead of throwing.
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "cancelCheckOut")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void checkIn(String comment) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "checkIn")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void checkOut() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "checkOut")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void delete() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "delete")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void cancelDelete() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "cancelDelete")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void deleteLabel(String label) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "deleteLabel")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getEntryLockInfo")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getHistory")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public boolean isItemOutdated() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "isItemOutdated")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getStatusInfo")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void setLabel(String label) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setLabel")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getLabels")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void update() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "update")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public boolean isMarkedForDeletion()
  {
    return false;
  }

  public boolean isMarkedForAddition() throws NdRepositoryException
  {
    return false;
  }

  public void restore() throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "restore")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Does nothing, because an entry has no cached state to discard.
   */
  public void reset()
  {
  }

  public boolean isProtected() throws NdRepositoryException
  {
    return false;
  }

  public void setProtected(boolean isProtected) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setProtected")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public boolean isGloballyDeleted()
  {
    return false;
  }

  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(String[] names) throws NdRepositoryException
  {
    // When no attributes were set, this returns the empty array even if specific names were asked
    // for, so no placeholders are produced in that case.
    if (attributeMap == null)
      return EMPTY_ATTRIBUTES;

    NdRepositoryEntryAttribute[] results;
    // A null `names` array means return every stored attribute, in the map's enumeration order.
    if (names == null)
    {
      results = new NdRepositoryEntryAttribute[attributeMap.size()];
      Enumeration eum = attributeMap.elements();
      for (int i = 0; i < results.length; i++)
      {
        results[i] = (NdRepositoryEntryAttribute) eum.nextElement();
      }
    } else
    {
      results = new NdRepositoryEntryAttribute[names.length];
      for (int i = 0; i < names.length; i++)
      {
        // A requested name with no stored attribute gets a new attribute carrying that name and a
        // null value. For example, with only "a" stored, asking for {"a", "b"} returns the stored
        // "a" followed by a fresh "b" whose value is null.
        NdRepositoryEntryAttribute entry = (NdRepositoryEntryAttribute) attributeMap.get(names[i]);
        if (entry == null)
        {
          entry = new NdRepositoryEntryAttribute(names[i], null);
        }
        results[i] = entry;
      }
    }
    return results;
  }
}
