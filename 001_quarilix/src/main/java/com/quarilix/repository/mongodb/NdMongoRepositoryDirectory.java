package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Directory entry backed by one record in the root collection. Its children are the records whose
 * parentId equals this directory's id.
 */
public class NdMongoRepositoryDirectory extends NdMongoRepositoryEntry implements NdRepositoryDirectory {
  /**
   * Constructor.
   *
   * @param parentDirectory  Parent directory of this entry.
   * @param name             Name of this repository entry.
   *
   * @throws NdRepositoryException On failure.
   */
  NdMongoRepositoryDirectory(NdMongoRepositoryDirectory parentDirectory, String name) throws NdRepositoryException {
    super(parentDirectory, name);
  }

  /**
   * Constructor without a parent directory.
   */
  NdMongoRepositoryDirectory() {
    super();
  }

  /**
   * Gets the repository entries contained in this directory.
   * @return Child entries of the current directory.
   * @throws NdRepositoryException on failure.
   */
  public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException {
    NdAbstractMongoRepositoryAccessor accessor = getAccessor();
    Object query;
    Object cursor;
    Iterator iterator;
    Object entryRecord;
    NdMongoRepositoryEntry entry;
    // Children are found by parent id alone, so this directory must already carry an id from a
    // stored record.
    query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
    cursor = accessor.find(accessor.getRootCollection(), query, accessor.getProjection());
    iterator = accessor.getCursorIterator(cursor);
    try {
      // The array is sized from the cursor count. Records whose type is neither directory nor item
      // get no slot filled, so fewer slots may be used than were allocated.
      NdRepositoryEntry[] entries = new NdRepositoryEntry[accessor.getCursorSize(cursor)];
      int n = 0;
      while (iterator.hasNext()) {
        entryRecord = iterator.next();
        if (accessor.getInt(entryRecord, ENTRY_TYPE_FIELD) == ENTRY_TYPE_DIRECTORY) {
          entry = new NdMongoRepositoryDirectory(this, accessor.getString(entryRecord, NAME_FIELD));
          entry.setId(accessor.getValue(entryRecord, ID_FIELD));
          entries[n++] = entry;
        } else if (accessor.getInt(entryRecord, ENTRY_TYPE_FIELD) == ENTRY_TYPE_ITEM
            || accessor.getInt(entryRecord, ENTRY_TYPE_FIELD) == ENTRY_TYPE_ITEM_WITHOUT_ATTRIBUTES) {
          entry = new NdMongoRepositoryItem(this, accessor.getString(entryRecord, NAME_FIELD));
          entry.setId(accessor.getValue(entryRecord, ID_FIELD));
          entries[n++] = entry;
        }
      }
      // Trim to the filled count, e.g. 5 records with 1 skipped give a 4-element array. When every
      // record matched, the array is returned as allocated.
      if (n != entries.length) {
        NdRepositoryEntry[] tempEntries = new NdRepositoryEntry[n];
        System.arraycopy(entries, 0, tempEntries, 0, n);
        entries = tempEntries;
      }
      return entries;
    }
    finally {
      // The cursor is closed on both return and exception, including a failure while reading its
      // size.
      accessor.closeCursor(cursor);
    }
  }

  /**
   * Creates a directory with the given name in this directory.
   * <p />
   * The repository entry is not saved by a call to this method.
   *
   * @param name Name of the directory to create.
   *
   * @return The created directory.
   *
   * @throws NdRepositoryException on failure.
   */
  public NdRepositoryDirectory createRepositoryDirectory(String name) throws NdRepositoryException {
    // Only the in-memory object is built. Nothing is written and no name clash is checked until
    // addRepositoryDirectory.
    checkWriteMode();
    return new NdMongoRepositoryDirectory(this, name);
  }

  /**
   * Adds the repository directory to the repository.
   *
   * @param directory       Repository directory to add.
   * @param attributes      Array of attributes.
   *
   * @throws NdRepositoryException If a general error occurs.
   */
  public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes)
      throws NdRepositoryException {
    try {
      // This sits inside the try, so a write-mode failure reaches the caller wrapped as
      // CouldNotCreateDirectory.
      checkWriteMode();
      NdAbstractMongoRepositoryAccessor accessor = getAccessor();
      Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
      accessor.appendValue(query, NAME_FIELD, directory.getName());
      // Names are unique per parent only through this lookup (and the one in rename). The check
      // and the write below are separate calls.
      if (accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection()) != null)
        throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwoArgs("EntryAlreadyExist",
            directory.getName(), getName()));
      // getOrLoadId allocates an id when the directory object has none, and keeps it on the object
      // so the object matches the stored record.
      Object entry = accessor.createDocument(ID_FIELD, ((NdMongoRepositoryEntry) directory).getOrLoadId(), UPDATE_MODE);
      accessor.appendValue(entry, PARENT_ID_FIELD, getId());
      accessor.appendValue(entry, NAME_FIELD, directory.getName());
      accessor.appendInt(entry, ENTRY_TYPE_FIELD, ENTRY_TYPE_DIRECTORY);
      // In-place mode: attributes go under the attributes field together with a last-modified date
      // of now.
      saveEntryAttributes(entry, attributes, new Date(), null);
      // Upsert with multi off, keyed on parent id and name. Because the lookup above found no
      // match, this creates the record.
      accessor.update(accessor.getRootCollection(), query, entry, true, false);
      // This updates the parent directory's last-modified time, not the new entry's.
      saveModifiedTime();
    }
    catch (NdRepositoryEntryAlreadyExistsException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotCreateDirectory", directory.getName()),
          this, e);
    }
  }

  /**
   * Deletes a directory and the entries of its subtree
   *
   * @param directory Directory to be deleted
   *
   * @throws NdRepositoryException On failure.
   */
  private void deleteEntryTree(NdRepositoryDirectory directory) throws NdRepositoryException {
    NdAbstractMongoRepositoryAccessor accessor = getAccessor();
    // Depth-first: every child subtree is removed before the directory's own record. A failure
    // partway leaves the records removed so far deleted.
    NdRepositoryEntry[] entries = directory.getRepositoryEntries();
    for (int i = 0; i < entries.length; i++)
      if (entries[i] instanceof NdRepositoryDirectory)
        deleteEntryTree((NdRepositoryDirectory) entries[i]);
      else {
        // Items are removed one at a time by id.
        Object query = accessor.createDocument(ID_FIELD, ((NdMongoRepositoryEntry)entries[i]).getId(), QUERY_MODE);
        accessor.remove(accessor.getRootCollection(), query);
      }
    // The directory's own record goes last, after its whole subtree.
    Object query = accessor.createDocument(ID_FIELD, ((NdMongoRepositoryEntry)directory).getId(), QUERY_MODE);
    accessor.remove(accessor.getRootCollection(), query);
  }

  /**
   * Removes a repository directory and all its sub-entries-if-any from the repository.
   * <p />
   * The domain directory object becomes invalid after this method succeeds.
   *
   * @param directory Repository directory to remove.
   *
   * @throws NdRepositoryException On failure.
   */
  public void removeRepositoryDirectory(NdRepositoryDirectory directory) throws NdRepositoryException {
    try {
      checkWriteMode();
      NdAbstractMongoRepositoryAccessor accessor = getAccessor();
      Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
      accessor.appendValue(query, NAME_FIELD, directory.getName());
      // The record is found by name under this parent, not by the passed object's id, so the
      // passed object needs no id.
      Object entry = accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection());
      if (entry == null)
        throw new NdMongoRepositoryEntryDoesNotExistException(directory.getName(), this);
      // A fresh object carrying the stored id is built, since the passed object may have no id
      // set.
      NdMongoRepositoryDirectory dir = new NdMongoRepositoryDirectory(this, directory.getName());
      dir.setId(accessor.getValue(entry, ID_FIELD));
      deleteEntryTree(dir);
      saveModifiedTime();
    }
    catch (NdMongoRepositoryEntryDoesNotExistException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotRemoveDirectory", directory.getName()),
          this, e);
    }
  }

  /**
   * Creates a domain repository item with the given name.
   * <p />
   * The repository entry is not saved by a call to this method.
   *
   * @param name Name of the repository item to create.
   *
   * @return The created repository item.
   * @throws NdRepositoryException on failure.
   */
  public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException {
    checkWriteMode();
    return new NdMongoRepositoryItem(this, name);
  }

  /**
   * Adds a repository item to the repository.
   *
   * @param item       Repository item to add.
   * @param content    Content to add.
   * @param attributes Array of attributes.
   *
   * @throws NdRepositoryException On failure
   */
  public void addRepositoryItem(NdRepositoryItem item,
      NdRepositoryItemContent content,
      NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
    // Fetched outside the try, so a failure here is not wrapped as CouldNotCreateFile.
    NdMongoRepository repository = getRepository();
    try {
      checkWriteMode();
      NdAbstractMongoRepositoryAccessor accessor = getAccessor();
      Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
      accessor.appendValue(query, NAME_FIELD, item.getName());
      if (accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection()) != null)
        throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwoArgs("EntryAlreadyExist",
            item.getName(), getName()));
      // The converter and its context are attached before getRawData is called. Keep this order.
      content.setItemContentConverter(repository.getRepositoryItemContentConverter());
      NdRepositoryItemContentDefConverterContext cc =
          new NdRepositoryItemContentDefConverterContext(repository, item);
      content.setItemContentConverterContext(cc);
      byte[] data = content.getRawData();
      Object entry = accessor.createDocument(ID_FIELD, ((NdMongoRepositoryEntry) item).getOrLoadId(), UPDATE_MODE);
      accessor.appendValue(entry, PARENT_ID_FIELD, getId());
      accessor.appendValue(entry, NAME_FIELD, item.getName());
      // A null attribute array stores ENTRY_TYPE_ITEM_WITHOUT_ATTRIBUTES. An empty array still
      // stores ENTRY_TYPE_ITEM.
      accessor.appendInt(entry, ENTRY_TYPE_FIELD,
          attributes != null ? ENTRY_TYPE_ITEM : ENTRY_TYPE_ITEM_WITHOUT_ATTRIBUTES);
      // Content is always stored inline as bytes in the entry document itself.
      accessor.appendInt(entry, CONTENT_STORAGE_TYPE_FIELD, CONTENT_STORAGE_INLINE);
      accessor.appendBytes(entry, CONTENT_FIELD, data);
      saveEntryAttributes(entry, attributes, new Date(), null);
      accessor.update(accessor.getRootCollection(), query, entry, true, false);
      saveModifiedTime();
    }
    catch (NdRepositoryEntryAlreadyExistsException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotCreateFile",
          item.getName()), this, e);
    }
  }

  /**
   * Removes a repository item.
   * <p />
   * The repository item object becomes invalid after this method succeeds.
   *
   * @param item Repository item.
   *
   * @throws NdRepositoryException On failure.
   */
  public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException {
    try {
      checkWriteMode();
      NdAbstractMongoRepositoryAccessor accessor = getAccessor();
      Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
      accessor.appendValue(query, NAME_FIELD, item.getName());
      Object entry = accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection());
      if (entry == null)
        throw new NdMongoRepositoryEntryDoesNotExistException(item.getName(), this);
      // Removal is keyed by the stored id, so only that one record is deleted.
      Object entryQuery = accessor.createDocument(ID_FIELD, accessor.getValue(entry, ID_FIELD), QUERY_MODE);
      accessor.remove(accessor.getRootCollection(), entryQuery);
      saveModifiedTime();
    }
    catch (NdMongoRepositoryEntryDoesNotExistException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotRemoveFile", item.getName()),
          this, e);
    }
  }

  /**
   * Gets attributes from the repository object.
   *
   * @param entry Repository entry object.
   *
   * @return Array of attributes.
   *
   * @throws NdRepositoryException In case of error.
   */
  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry)
      throws NdRepositoryException {
    try {
      NdAbstractMongoRepositoryAccessor accessor = getAccessor();
      Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
      accessor.appendValue(query, NAME_FIELD, entry.getName());
      // The projection returns just the attributes field; MongoDB also returns _id unless it is
      // excluded.
      Object projection = accessor.createIntDocument(ATTRIBUTES_FIELD, 1, PROJECTION_MODE);
      Object fileEntry = accessor.findOne(accessor.getRootCollection(), query, projection);
      if (fileEntry == null)
        throw new NdMongoRepositoryEntryDoesNotExistException(entry.getName(), this);
      Object attrDocument = accessor.getValue(fileEntry, ATTRIBUTES_FIELD);
      Set<String> keys = accessor.getKeys(attrDocument);
      // One result per stored key. Keys are decoded back from their stored form, and values become
      // text through String.valueOf, so a stored Date comes back as its toString text.
      NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[keys.size()];
      int i = 0;
      for (String key : keys) {
        Object attribute = accessor.getValue(attrDocument, key);
        attributes[i++] = new NdRepositoryEntryAttribute(NdMongoRepository.decodeKey(key), String.valueOf(attribute));
      }
      return attributes;
    }
    catch (NdMongoRepositoryEntryDoesNotExistException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotGetEntryAttributes",
          entry.getName()), this, e);
    }
  }

  /**
   * Sets attributes for a repository object.
   *
   * @param quarry     Query parameters to be used for filtering.
   * @param attributes An array of attributes to set.
   *
   * @throws NdRepositoryException In case of failure.
   */
  public void _setRepositoryEntryAttributes(Object quarry, NdRepositoryEntryAttribute[] attributes)
      throws NdRepositoryException {
    // Set and unset are sent as two separate updates, because updateEntryAttributes returns the
    // $unset part apart from the $set part it writes into updateDocument. Each is sent only when
    // non-empty, and no last-modified date is added here.
    NdAbstractMongoRepositoryAccessor accessor = getAccessor();
    Object updateDocument = accessor.createEmptyDocument(UPDATE_MODE);
    Object unsetDocument = updateEntryAttributes(updateDocument, attributes, null, null);
    if (accessor.size(updateDocument) > 0)
      accessor.update(accessor.getRootCollection(), quarry, updateDocument, false, false);
    if (unsetDocument != null)
      accessor.update(accessor.getRootCollection(), quarry, unsetDocument, false, false);
  }

  /**
   * Sets attributes for a repository object.
   *
   * @param entry      Repository entry object.
   * @param attributes An array of attributes to set.
   *
   * @throws NdRepositoryException In case of failure.
   */
  public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes)
      throws NdRepositoryException {
    // A null or empty array does nothing at all, with no write-mode check and no existence check.
    if (attributes != null && attributes.length >= 1) {
      try {
        checkWriteMode();
        NdAbstractMongoRepositoryAccessor accessor = getAccessor();
        Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
        accessor.appendValue(query, NAME_FIELD, entry.getName());
        Object fileEntry = accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection());
        if (fileEntry == null)
          throw new NdMongoRepositoryEntryDoesNotExistException(entry.getName(), this);
        // The update is keyed by the stored id rather than by parent and name.
        Object quarry = accessor.createDocument(ID_FIELD, accessor.getValue(fileEntry, ID_FIELD), QUERY_MODE);
        _setRepositoryEntryAttributes(quarry, attributes);
      }
      catch (NdMongoRepositoryEntryDoesNotExistException e) {
        throw e;
      }
      catch (Exception e) {
        throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotSetEntryAttributes",
            entry.getName()), this, e);
      }
    }
  }

  /**
   * Looks for a repository entry (item OR directory) by having its name.
   *
   * @param name Name of the repository entry to find.
   *
   * @return The repository entry that has the given name.
   *         <code>null</code> if no such an entry exists.
   *
   * @throws NdRepositoryException In case of failure.
   */
  public NdRepositoryEntry lookupRepositoryEntry(String name) throws NdRepositoryException {
    // No write-mode check. Returns null when no record matches. Any stored type other than
    // directory comes back as an item.
    NdAbstractMongoRepositoryAccessor accessor = getAccessor();
    Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
    accessor.appendValue(query, "name", name);
    Object entry = accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection());
    NdMongoRepositoryEntry result;
    if (entry != null) {
      if (accessor.getInt(entry, ENTRY_TYPE_FIELD) == ENTRY_TYPE_DIRECTORY) {
        result = new NdMongoRepositoryDirectory(this, accessor.getString(entry, NAME_FIELD));
        result.setId(accessor.getValue(entry, ID_FIELD));
      } else {
        result = new NdMongoRepositoryItem(this, accessor.getString(entry, NAME_FIELD));
        result.setId(accessor.getValue(entry, ID_FIELD));
      }
    }
    else
      result = null;
    return result;

  }

  /**
   * Renames the entry and update entry attributes at once
   *
   * @param entry      Repository entry to be renamed
   * @param newName    New name of the entry
   * @param attributes Entry attributes to write into the record.
   *
   * @throws NdRepositoryException In case of failure.
   */
  public void rename(NdRepositoryEntry entry, String newName, NdRepositoryEntryAttribute[] attributes)
      throws NdRepositoryException {
    try {
      checkWriteMode();
      NdAbstractMongoRepositoryAccessor accessor = getAccessor();
      Object query = accessor.createDocument(PARENT_ID_FIELD, getId(), QUERY_MODE);
      accessor.appendValue(query, NAME_FIELD, entry.getName());
      Object fileEntry = accessor.findOne(accessor.getRootCollection(), query, accessor.getProjection());
      if (fileEntry == null)
        throw new NdMongoRepositoryEntryDoesNotExistException(entry.getName(), this);
      if (!newName.equals(entry.getName()) && lookupRepositoryEntry(newName) != null)
        throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatTwoArgs("EntryAlreadyExist",
            newName, getName()));
      if (attributes != null && attributes.length != 0)
        _setRepositoryEntryAttributes(accessor.createDocument(ID_FIELD, accessor.getValue(fileEntry, ID_FIELD), QUERY_MODE),
            attributes);
      // Only the name field is set, so id and parent id stay and a renamed directory keeps its
      // children.
      Object updateDocument = accessor.createDocument("$set", accessor.createDocument(NAME_FIELD, newName, VALUE_MODE),
          UPDATE_MODE);
      Object idQuery = accessor.createDocument(ID_FIELD, accessor.getValue(fileEntry, ID_FIELD), QUERY_MODE);
      accessor.update(accessor.getRootCollection(), idQuery, updateDocument, false, false);
      // This updates the parent directory's last-modified time.
      saveModifiedTime();
    }
    catch (NdMongoRepositoryEntryDoesNotExistException e) {
      throw e;
    }
    catch (NdRepositoryEntryAlreadyExistsException e) {
      throw e;
    }
    catch (Exception e) {
      throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotRenameEntry", entry.getName()),
          this, e);
    }
  }

}
