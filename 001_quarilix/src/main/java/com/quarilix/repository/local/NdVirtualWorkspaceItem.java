/*
 * Holds an item's location, parent directory, text and an optional attribute map keyed by
 * attribute id, and answers the item interfaces from these fields alone. Reads are rebuilt from
 * the fields on each call: content is wrapped anew, the name is the last location component, and
 * protection is read from an attribute. Each method that would write, version, lock or report
 * history or status throws a repository exception naming itself, while existence and deletion
 * queries answer false. Package code can still replace the text and attributes after construction
 * through the non-public setters.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Date;
import java.util.Enumeration;

/**
* A read-only workspace item that has no physical repository entry. Its content is held in memory
* and most repository operations are not supported.<p>
*/
public class NdVirtualWorkspaceItem
  implements NdWorkspaceItem, NdRepositoryEntryAttributeProvider
  {
  /**
   * Shared zero-length result for items that never had attributes set, so
   * getRepositoryEntryAttributes hands back an empty array rather than null.
   */
  private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];
  private NdLocation location;
  private NdWorkspaceDirectory containerDirectory;
  private String contentText;
  /**
   * Stays null until setAttributes runs; that null is what hasAttributes reports, and it makes
   * getAttributeArray return null and getRepositoryEntryAttributes return the empty array.
   */
  private NdHashMap attributeMap;



  NdVirtualWorkspaceItem(NdLocation location, NdWorkspaceDirectory containerDirectory, String contentText, NdRepositoryEntryAttribute[] attributes)
    {
    this.location = location;
    this.containerDirectory = containerDirectory;

    setContentText(contentText);
    // A null array leaves the map null instead of empty, so hasAttributes separates items built
    // without attributes from items built with a zero-length array.
    if (attributes != null)
      setAttributes(attributes);
    }


    
  /**
   * Replaces any earlier map rather than merging into it. Entries are keyed by getAttbId, so a
   * later attribute with a duplicate id overwrites the earlier one and the map can hold fewer
   * entries than the array.
   */
  void setAttributes(NdRepositoryEntryAttribute[] attributes)
    {
    attributeMap = new NdHashMap(attributes.length, 1.0f);
    for (int i = 0; i < attributes.length; i++)
      attributeMap.put(attributes[i].getAttbId(), attributes[i]);
    }



  /**
   * Returns null, not an empty array, when no map is set. The order follows the map's key
   * enumeration, not the order of the array first given to setAttributes.
   */
  NdRepositoryEntryAttribute[] getAttributeArray() throws NdRepositoryException
    {
    if (attributeMap == null)
      return null;
    NdRepositoryEntryAttribute[] results = new NdRepositoryEntryAttribute[attributeMap.size()];
    int i = 0;
    Enumeration keys = attributeMap.keys();
    while (keys.hasMoreElements())
      results[i++] = (NdRepositoryEntryAttribute)attributeMap.get(keys.nextElement());
    return results;
    }



  boolean hasAttributes()
    {
    return attributeMap != null;
    }
    
    
    
  /**
   * A virtual item has no physical entry, so it never exists in the repository.
   */
  public boolean exists()
    {
    return false;
    }



  public boolean isDeleted()
    {
    return false;
    }



  public boolean isGloballyDeleted()
    {
    return false;
    }



  /**
   * The factory decrypts protected content before construction, so the raw content is the
   * stored text.
   */
  public NdRepositoryItemContent getRawContent() throws NdRepositoryException
    {
    return getContent();
    }



  public void setRawContent(NdRepositoryItemContent content) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "setRawContent"));
    }



  public boolean isVirtual()
    {
    return true;
    }



  /**
   * Does nothing; content text and attributes are kept as they were set.
   */
  public void reset()
    {
    }
   
  
  
  /**
   * With null identifiers every stored attribute is returned in the map's element order; otherwise
   * one result is returned per requested id, in request order, with a new null-valued attribute
   * for any id not stored. Example: stored {a}, requested [a, b] gives [a's attribute, new
   * attribute(b, null)].
   */
  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(String[] attributeIdentifiers) 
    throws NdRepositoryException
    {
    // Checked before the identifiers, so an item without attributes yields a zero-length array
    // even when specific ids are requested.
    if (attributeMap == null)
      return EMPTY_ATTRIBUTES;
    NdRepositoryEntryAttribute[] results;
    if (attributeIdentifiers == null)
      {
      results = new NdRepositoryEntryAttribute[attributeMap.size()];
      Enumeration attributes = attributeMap.elements();
      for (int i = 0; i < results.length; i++)
        results[i] = (NdRepositoryEntryAttribute)attributes.nextElement();
      }
    else
      {
      results = new NdRepositoryEntryAttribute[attributeIdentifiers.length];
      for (int i = 0; i < attributeIdentifiers.length; i++)
        {
        NdRepositoryEntryAttribute attribute = (NdRepositoryEntryAttribute)attributeMap.get(attributeIdentifiers[i]);
        if (attribute == null)
          attribute = new NdRepositoryEntryAttribute(attributeIdentifiers[i], null);
        results[i] = attribute;
        }
      }
    return results;
    }

  
    
  public boolean isProtected() throws NdRepositoryException
    {
    NdRepositoryEntryAttribute[] attrs = getRepositoryEntryAttributes(new String[] {
      "com.quarilix.repository.security.protected"
      });
    // With a map present, one requested id always yields length 1, because missing ids become
    // null-valued attributes; Boolean.valueOf gives false for null or for any text other than
    // "true" in any case. Length 0 arises only when no map was set.
    if (attrs.length == 1)
      return Boolean.valueOf(attrs[0].getAttbValue()).booleanValue();
    return false;
    }



  public void setProtected(boolean newValue) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "setProtected"));
    }




  public NdLocation getLocation() throws NdRepositoryException
    {
    return location;
    }
  
  
  
  public NdRepositoryItemContent getContent() throws NdRepositoryException
    {
    // A fresh content object is built from the stored text on every call, and getRawContent
    // returns the same thing.
    return new NdRepositoryItemContent(contentText);
    }
  
  
  
  void setContentText(String contentText)
    {
    this.contentText = contentText;
    }
    
    
    
  String getContentText()
    {
    return contentText;
    }
  
  

  /**
   * No modification time is kept, so this getter throws just like setLastModified.
   */
  public Date getLastModified() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "getLastModified"));
    }
  


  public boolean isReadable() throws NdRepositoryException
    {
    return true;
    }
    
  
  
  /**
   * Readable but never writable, consistent with setContent and setRawContent throwing.
   */
  public boolean isWritable() throws NdRepositoryException
    {
    return false;
    }
  
    

  public void setContent(NdRepositoryItemContent content) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "setContent"));
    }
  
  
  
  public void setLastModified(Date lastModified) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "setLastModified"));
    }
  

  
  /**
   * Set by the constructor, where the factory passes the directory it looked up for the location's
   * parent; it is not derived from the location here.
   */
  public NdRepositoryDirectory getContainerDirectory()
    {
    return containerDirectory;
    }
    
    
    
  public String getName() throws NdRepositoryException
    {
    // Example: a location with components [dir, file.txt] gives the name file.txt.
    return location.getComponent(location.getComponentLength() - 1);
    }



  public Object getPhysicalDescription()
    {
    return null;
    }
    
    
    
  public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException
    {
    // Throws instead of returning null. In the contemporary loading strategy this exception leaves
    // getHistories before its versioning-system fallback, so getVersionToLoad returns null for a
    // non-reference virtual item.
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "getHistory"));
    }  
  

  
  public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "getLabels"));
    }  
  
  
  
  public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "getEntryLockInfo"));
    }  
  

  
  public boolean isMarkedForDeletion()
    {
    return false;
    }
  
  

  public boolean isMarkedForAddition()
    {
    return false;
    }
  
  
  
  /**
   * Null, as with getPhysicalDescription, because no repository entry backs this item.
   */
  public NdRepositoryEntry getPhysicalRepositoryEntry()
    {
    return null;
    }

  

  /**
   * Status information and the outdated check both throw, since there is no repository version to
   * compare against.
   */
  public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "getStatusInfo"));
    }  
  

  
  public boolean isItemOutdated() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "isItemOutdated"));
    }  
  
  

  /**
   * Locking, check-in and check-out, deletion, labels, update and restore all throw, each passing
   * its own method name to the message lookup.
   */
  public void lock() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "lock"));
    }  
  



  public void cancelCheckOut() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "cancelCheckOut"));
    }

  

  public void checkIn(String comment) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "checkIn"));
    }

  

  public void checkOut() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "checkOut"));
    }

  

  public void delete() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "delete"));
    }

  

  public void cancelDelete() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "cancelDelete"));
    }

  

  public void deleteLabel(String label) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "deleteLabel"));
    }

  

  public void setLabel(String label) throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "setLabel"));
    }

  

  public void unlock() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "unlock"));
    }

  

  public void update() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "update"));
    }

  

  public void restore() throws NdRepositoryException
    {
    throw new NdRepositoryException(NdStrings.getStringWithArg("MethodNotSupported", "restore"));
    }

  

  }
