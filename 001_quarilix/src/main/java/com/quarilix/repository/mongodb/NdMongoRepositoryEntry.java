package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;

import java.util.Date;

/**
 * Base for root-collection records. The id stays null until it is set from a stored record or
 * allocated by getOrLoadId.
 */
public abstract class NdMongoRepositoryEntry implements NdRepositoryEntry {
  // Modes used when constructing documents
  static final int VALUE_MODE = 0;
  /**
   * Modes passed to the accessor's document builders.
   */
  static final int QUERY_MODE = 1;
  static final int UPDATE_MODE = 2;
  static final int PROJECTION_MODE = 3;
  // Column names in the repository document tree
  static final String ID_FIELD = "_id";
  static final String NAME_FIELD = "name";
  static final String PARENT_ID_FIELD = "parentId";
  static final String ENTRY_TYPE_FIELD = "entryType";
  static final String CONTENT_STORAGE_TYPE_FIELD = "contentStorageType";
  static final String CONTENT_FIELD = "content";
  static final String ATTRIBUTES_FIELD = "attributes";
  // Value enums for fields
  static final int ENTRY_TYPE_DIRECTORY = 0;
  static final int ENTRY_TYPE_ITEM = 1;
  static final int ENTRY_TYPE_ITEM_WITHOUT_ATTRIBUTES = 2;
  static final int CONTENT_STORAGE_INLINE = 0;
  @SuppressWarnings("unused")
  static final int CONTENT_STORAGE_GRID_FS = 1;
  // Entry ID
  private Object id;
  // Entry parent directory
  private final NdMongoRepositoryDirectory directory;
  // Entry name
  private String name;
  // Attribute prefix for 'set value' documents
  private static final String ATTRIBUTES_PREFIX = ATTRIBUTES_FIELD + ".";

  /**
   * Gets entry ID, allocating a new one if needed.
   *
   * @return Entry ID
   */
  Object getOrLoadId() {
    Object entryId = id;
    if (entryId == null) {
      entryId = getRepository().getAccessor().newId();
      id = entryId;
    }
    return entryId;
  }

  /**
   * Gets entry ID
   *
   * @return Entry ID
   */
  Object getId() {
    return id;
  }

  /**
   * Sets entry ID
   *
   * @param newId ID to set
   */
  void setId(Object newId) {
    id = newId;
  }

  /**
   * Used internally to write the entry attribute set into a document.
   *
   * @param entry          The entry to apply the attributes to.
   * @param attributes     An array of attributes.
   * @param lastModifiedDt Last modified date.
   * @param lastModifiedBy Last modified by name.
   * @param updateMode     If set, build "$set"/"$unset" update documents instead of an in-place attributes document.
   *
   * @return Document with attributes to remove (optional)
   *
   * @throws NdRepositoryException On failure
   */
  private Object applyEntryAttributes(Object entry,
      NdRepositoryEntryAttribute[] attributes,
      Date lastModifiedDt,
      String lastModifiedBy,
      boolean updateMode) throws NdRepositoryException {
    // Skip operation if arguments provides no information at all
    if (lastModifiedDt == null && lastModifiedBy == null && (attributes == null || attributes.length < 1))
      return null;
    NdAbstractMongoRepositoryAccessor accessor = getAccessor();
    // In update mode an existing "$set" in the entry is reused, so attributes merge into it
    // instead of being added under a second key.
    Object attributeSetDocument = updateMode ? accessor.getValue(entry, "$set") : null;
    // Whether a new "$set" document has to be added to the entry (update mode only).
    boolean addSetDocument = attributeSetDocument == null;
    Object attributeUnsetDocument = null;
    int attributeIndex = 0;
    // Order is the last-modified date, then the user, then the array. An empty user name is
    // ignored.
    boolean processLastModified = lastModifiedDt != null;
    boolean processLastModifiedBy = lastModifiedBy != null && lastModifiedBy.length() > 0;
    while (processLastModified || processLastModifiedBy || attributes != null && attributeIndex < attributes.length) {
      Object attributeValue;
      String attributeName;
      if (processLastModified) {
        attributeValue = lastModifiedDt;
        attributeName = "innovatorLastModified";
        processLastModified = false;
      }
      else if (processLastModifiedBy) {
        attributeValue = lastModifiedBy;
        attributeName = "innovatorLastModifiedUser";
        processLastModifiedBy = false;
      }
      else {
        attributeName = attributes[attributeIndex].getAttbId();
        // Skip the last modified date attribute from the regular attribute list.
        if ("innovatorLastModified".equals(attributeName)) {
          // Dropped even when lastModifiedDt is null, so this attribute can never be set through
          // the array.
          attributeIndex++;
          continue;
        }
        attributeValue = attributes[attributeIndex++].getAttbValue();
      }
      // A null value goes to $unset in update mode and is silently left out in in-place mode.
      if (attributeValue != null) {
        if (attributeSetDocument == null)
          attributeSetDocument = accessor.createEmptyDocument(VALUE_MODE);
        // Update mode uses dotted paths, e.g. "owner" becomes "attributes.owner" inside $set, so
        // other attributes survive. In-place mode writes bare keys into one document stored whole
        // under attributes.
        if (updateMode)
          accessor.appendValue(attributeSetDocument, ATTRIBUTES_PREFIX + NdMongoRepository.encodeKey(attributeName),
              attributeValue);
        else
          accessor.appendValue(attributeSetDocument, NdMongoRepository.encodeKey(attributeName), attributeValue);
      }
      else if (updateMode) {
          if (attributeUnsetDocument == null)
            attributeUnsetDocument = accessor.createEmptyDocument(VALUE_MODE);
          accessor.appendValue(attributeUnsetDocument, ATTRIBUTES_PREFIX + NdMongoRepository.encodeKey(attributeName),
              (Object) null);
        }
    }
    // The unset part is returned for a separate update, never merged into the entry. In in-place
    // mode the result is always null.
    Object unsetDoc = null;
    if (updateMode) {
      if (attributeSetDocument != null && addSetDocument)
        accessor.appendValue(entry, "$set", attributeSetDocument);
      if (attributeUnsetDocument != null) {
        unsetDoc = accessor.createEmptyDocument(UPDATE_MODE);
        accessor.appendValue(unsetDoc, "$unset", attributeUnsetDocument);
      }
    }
    else if (attributeSetDocument != null)
      accessor.appendValue(entry, NdMongoRepositoryEntry.ATTRIBUTES_FIELD, attributeSetDocument);
    return unsetDoc;
  }

  /**
   * Updates entry attributes in a database update document
   *
   * @param entry      The entry to apply the attributes to.
   * @param attributes attributes to apply
   * @param lastModifiedDt last modified date to apply
   * @param lastModifiedBy last modified by name to apply
   * @return Document with attributes to remove (optional)
   * @throws NdRepositoryException On failure
   */
  protected Object updateEntryAttributes(Object entry,
      NdRepositoryEntryAttribute[] attributes,
      Date lastModifiedDt,
      String lastModifiedBy) throws NdRepositoryException {
    return applyEntryAttributes(entry, attributes, lastModifiedDt, lastModifiedBy, true);
  }

  /**
   * Saves entry attributes into a MongoDB document with in-place values
   *
   * @param entry      The entry to apply the attributes to.
   * @param attributes attributes to apply
   * @param lastModifiedDt last modified date to apply
   * @param lastModifiedBy last modified by name to apply
   * @throws NdRepositoryException On failure
   */
  protected void saveEntryAttributes(Object entry,
      NdRepositoryEntryAttribute[] attributes,
      Date lastModifiedDt,
      String lastModifiedBy) throws NdRepositoryException {
    applyEntryAttributes(entry, attributes, lastModifiedDt, lastModifiedBy, false);
  }

  /**
   * Constructor.
   *
   * @param directory Parent directory of this entry.
   * @param name             Name of this repository entry.
   */
  NdMongoRepositoryEntry(NdMongoRepositoryDirectory directory, String name) {
    this.directory = directory;
    setName(name);
  }

  /**
   * Constructor without a parent directory.
   */
  NdMongoRepositoryEntry() {
    directory = null;
  }

  /**
   * Gets the MongoDB repository instance this entry belongs to
   *
   * @return Repository
   */
  NdMongoRepository getRepository() {
    // Walks up the parent chain. With a null directory this throws NullPointerException unless a
    // subclass overrides the method.
    return directory.getRepository();
  }

  /**
   * Gets the Accessor for the MongoDB repository
   *
   * @return Accessor
   */
  NdAbstractMongoRepositoryAccessor getAccessor() {
    return getRepository().getAccessor();
  }

  /**
   * Determines if this repository entry exists in its container repository directory.
   *
   * @return <code>true</code> if the repository entry exists, <code>false</code> otherwise.
   */
  @Override
  public boolean exists() {
    boolean ret;
    try {
      // Any repository failure counts as "does not exist".
      ret = getContainerDirectory().lookupRepositoryEntry(getName()) != null;
    }
    catch (NdRepositoryException e) {
      ret = false;
    }
    return ret;
  }

  /**
   * Sets entry name
   *
   * @param newName New name of the item
   */
  void setName(String newName) {
    name = newName;
  }

  /**
   * Saves last modified time metadata on the object's record
   *
   * @throws NdRepositoryException on failure
   */
  void saveModifiedTime() throws NdRepositoryException {
    NdAbstractMongoRepositoryAccessor accessor = getAccessor();
    Object setDocument = accessor.createEmptyDocument(UPDATE_MODE);
    // Produces $set of "attributes.innovatorLastModified" only. With upsert off, nothing is
    // written if no record has this id.
    updateEntryAttributes(setDocument, null, new Date(), null);
    Object query = accessor.createDocument(ID_FIELD, id, QUERY_MODE);
    accessor.update(accessor.getRootCollection(), query, setDocument, false /* upsert */, false /* multi */);
  }


  /**
   * Gets the simple name of the current entry.
   *
   * @return The name of this entry.
   *
   * @throws NdRepositoryException on failure.
   */
  public String getName() throws NdRepositoryException {
    return name;
  }

  /**
   * Gets the container repository directory of this repository entry.
   *
   * @return The container directory. If this repository entry has no parent directory <code>null</code> is returned.
   */
  public NdRepositoryDirectory getContainerDirectory() {
    return directory;
  }

  /**
   * Checks if repository is in write mode
   *
   * @throws NdRepositoryException if not in write mode
   */
  protected void checkWriteMode() throws NdRepositoryException {
    int mode = NdRepositorySupport.getRepository(this).getRepositoryMode();
    // Any mode other than 1 is rejected, and the mode value goes into the message.
    if (mode != 1)
      throw new NdRepositoryException(NdStrings.formatOneArg("WriteModeError", String.valueOf(mode)));
  }

  /**
   * Gets the physical description of this repository entry, which is the entry ID.
   *
   * @return The physical description object of this repository entry.
   */
  public Object getPhysicalDescription() {
    return getId();
  }
}
