/*
 * Presents the root instance items of one workspace directory as an indexed list, recomputed from
 * the directory's entries on every call instead of cached. An entry belongs to the list only if it
 * is a repository item whose "innovatorItemType" attribute equals "Innovator instance". A
 * replaceable list view maps view indexes to list positions and supplies the count; the default
 * view maps each index to itself and counts all matching entries. Each lookup returns a new
 * NdRootInstanceEntry, built with the parent when there is one and with the directory otherwise.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

/**  NdRootInstanceEntryList represents the root instance items of a workspace directory of the repository.
*/
public class NdRootInstanceEntryList {
  private NdWorkspaceDirectory directory;
  private NdParentEntry parent;
  private NdInnovatorRepository repository;
  private NdListView view;

  private static boolean isRootInstanceEntry(NdRepositoryEntry theEntry) {
    boolean result = false;
    // Entries that are not repository items are rejected without reading any attributes; for
    // items, only the first returned attribute is compared, and a null attribute value gives
    // false.
    if (theEntry instanceof NdRepositoryItem) {
      NdRepositoryEntryAttribute itemType[];
      try {
        itemType = NdRepositorySupport.getRepositoryEntryAttributes(theEntry, new String[] {"innovatorItemType"});
      }
      catch (NdRepositoryException e) {
        throw new NdRepositoryRuntimeException(e);
      }
      result = "Innovator instance".equals(itemType[0].getAttbValue());
    }
    return result;
  }

  private class DefaultListView implements NdListView {
    public int getListIndex(int theViewIndex) {
      return theViewIndex;
    }

    /**
     * The count rescans the whole directory and tests every entry, so its cost grows with the
     * number of entries.
     */
    public int getCount() {
      int count = 0;
      NdRepositoryEntry entries[];
      try {
        entries = directory.getRepositoryEntries();
      }
      catch (NdRepositoryException e) {
        throw new NdRepositoryRuntimeException(e);
      }
      for (int i = 0; i < entries.length; i++) {
        if (isRootInstanceEntry(entries[i])) {
          count++;
        }
      }
      return count;
    }
  }

  private void initView() {
    // Both constructors set the view first, and setView rejects null, so getView never returns
    // null.
    view = new DefaultListView();
  }

  NdRootInstanceEntryList(NdInnovatorRepository repository, NdParentEntry parent) {
    initView();
    this.repository = repository;
    this.parent = parent;
    // The parent must be non-null here because the directory is read from it.
    this.directory = parent.getDirectory();
  }

  NdRootInstanceEntryList(NdInnovatorRepository repository, NdWorkspaceDirectory directory) {
    initView();
    this.repository = repository;
    this.parent = null;;
    this.directory = directory;
  }

  /** returns the name of the parent entry, or of the directory if there is no parent. */
  private String getParentName() {
    // The parent name, or else the directory name, is used only in the error messages of
    // getItemByEntryName.
    if (parent != null) {
      return parent.getName();
    }
    try {
      return directory.getName();
    }
    catch (NdRepositoryException e) {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  public int getCount() {
    return getView().getCount();
  }

  /** returns an item from the list by index.
    @param theViewIndex the index.
    @return the item.
   */
  public NdRootInstanceEntry getItem(int theViewIndex) {
    // The view index is mapped to a position counted among matching entries only. Example: entries
    // [X instance, D directory, Y instance] with list index 1 select Y, because D is skipped
    // without being counted.
    int listIndex = getView().getListIndex(theViewIndex);
    int nIndex = 0;
    NdWorkspaceEntry foundEntry = null;
    NdWorkspaceEntry entries[];
    try {
      entries = (NdWorkspaceEntry[]) directory.getRepositoryEntries();
    }
    catch (NdRepositoryException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    for (int i = 0; i < entries.length; i++) {
      if (isRootInstanceEntry(entries[i])) {
        if (nIndex == listIndex) {
          foundEntry = entries[i];
          break;
        }
        else {
          nIndex++;
        }
      }
    }
    if (foundEntry != null) {
      NdRootInstanceEntry dynamicEntry;
      if (parent != null) {
        dynamicEntry = new NdRootInstanceEntry(repository, parent, (NdWorkspaceItem) foundEntry);
      }
      else {
        dynamicEntry = new NdRootInstanceEntry(repository, directory, (NdWorkspaceItem) foundEntry);
      }
      return dynamicEntry;
    }
    // A negative list index, or one at or past the number of matching entries, finds nothing, and
    // the exception carries the list index rather than the view index.
    throw new ArrayIndexOutOfBoundsException(listIndex);
  }

  public NdRootInstanceEntry getItemByEntryName(String theEntryName) {
    // The name becomes a one-element location, resolved relative to this directory only.
    NdLocation path = NdLocationFactory.createLocation(new String[] {theEntryName}, true);
    NdWorkspaceEntry entry;
    try {
      entry = (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(directory, path);
    }
    catch (NdRepositoryException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    if (entry != null) {
      // A found entry that is not a root instance item and a missing entry both throw, with
      // different message keys naming the entry and the parent or directory.
      if (!isRootInstanceEntry(entry)) {
        throw new NdRepositoryRuntimeException(NdStrings.formatMessage("NotRootInstanceEntry", theEntryName, getParentName()));
      }
      NdRootInstanceEntry dynamicEntry;
      if (parent != null) {
        dynamicEntry = new NdRootInstanceEntry(repository, parent, (NdWorkspaceItem) entry);
      }
      else {
        dynamicEntry = new NdRootInstanceEntry(repository, directory, (NdWorkspaceItem) entry);
      }
      return dynamicEntry;
    }
    else {
      throw new NdRepositoryRuntimeException(NdStrings.formatMessage("NoSuchRootInstanceEntry", theEntryName, getParentName()));
    }
  }

  /** returns the ListView for this list. */
  public NdListView getView() {
    return view;
  }

  /** sets the ListView for this list. */
  public void setView(NdListView theView) {
    // Rejecting null keeps getCount and getItem able to call through the view.
    if (theView == null) {
      throw new IllegalArgumentException(NdStrings.getMessage("ListViewIsNull"));
    }
    view = theView;
  }
}
