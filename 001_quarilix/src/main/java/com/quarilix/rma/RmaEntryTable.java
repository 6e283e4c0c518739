/*
 * Indexes entry records both by name and by table row node in two hashtables kept in step:
 * addEntry puts a record into both maps, and remove takes it out of both. Lock and version details
 * are attached to a record by name after it has been added. An array of table nodes is stored
 * alongside, and reset or clear drops all of it.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.introspector.NdTableRowNode;

import java.util.Enumeration;
import java.util.Hashtable;

public class RmaEntryTable {

  private Hashtable entriesByName;
  private Hashtable entriesByNode;

  private NdTableRowNode[] tableNodes;

  public RmaEntryTable() {
    reset();
  }

  private void reset() {
    entriesByName = new Hashtable();
    entriesByNode = new Hashtable();
    tableNodes = null;
  }

  /**
   * Returns the instance from the row node of whichever record the enumeration yields first, or
   * null when the table is empty; with several entries, the pick depends on hashtable order.
   */
  public NdRmaInstance findInstance() {
    NdRmaInstance result = null;
    if (entriesByName.size() > 0) {
      for (Enumeration keys = entriesByName.keys(); keys.hasMoreElements(); ) {
        Object key = keys.nextElement();
        Object item = entriesByName.get(key);
        if (item instanceof RmaEntryRecord) {
          result = ((RmaEntryRecord)item).node.getInstance();
          break;
        }
      }
    }
    return result;
  }

  public void setTableNodes(NdTableRowNode[] nodes) {
    tableNodes = nodes;
  }

  public int getEntryCount() {
    return entriesByName.size();
  }

  public NdTableRowNode[] getTableNodes() {
    return tableNodes;
  }

  /**
   * Empties both maps and then calls reset, which also replaces the maps and drops the stored
   * table nodes.
   */
  public void clear() {
    RmaEntryRecord entry = null;

    if (entriesByName.size() > 0) {
      Object entryKey = null;
      for (Enumeration keys = entriesByName.keys(); keys.hasMoreElements(); ) {
        entryKey = keys.nextElement();
        entry = (RmaEntryRecord) entriesByName.get(entryKey);
        entry = null;
        entriesByName.remove(entryKey);
      }
    }

    if (entriesByNode.size() > 0) {
      Object entryNode = null;
      for (Enumeration nodes = entriesByNode.keys(); nodes.hasMoreElements(); ) {
        entryNode = nodes.nextElement();
        entry = (RmaEntryRecord) entriesByNode.get(entryNode);
        entry = null;
        entriesByNode.remove(entryNode);
      }
    }

    reset();
  }

  /**
   * Looks the record up by name first, so its node key can also be removed from the second map; an
   * unknown name changes nothing.
   */
  public void remove(String entryName) {
    RmaEntryRecord entry = getByName(entryName);
    if (entry != null) {
      entriesByName.remove(entryName);
      entriesByNode.remove(entry.node);
    }
  }

  public RmaEntryRecord getByName(String name) {
    return (RmaEntryRecord)entriesByName.get(name);
  }

  public RmaEntryRecord getByNode(NdTableRowNode node) {
    return (RmaEntryRecord)entriesByNode.get(node);
  }

  /**
   * A name already present returns its existing record unchanged, even if a different node is
   * passed, and the node map is not updated. Because Hashtable rejects null keys, a null name or
   * node throws NullPointerException.
   */
  public RmaEntryRecord addEntry(NdTableRowNode node, String name) {
    RmaEntryRecord entry = getByName(name);
    if (entry == null) {
      entry = new RmaEntryRecord();
      entry.node = node;

      entriesByName.put(name, entry);
      entriesByNode.put(node, entry);
    }
    return entry;
  }

  /**
   * Does nothing for a name that was never added.
   */
  public void updateVersionInfo(String name, NdRepositoryEntryLockInfo entryLock, NdRepositoryVersionResultSet versionInfo) {
    RmaEntryRecord entry = getByName(name);
    if (entry != null) {
      entry.versionResultSet = versionInfo;
      entry.lockInfo = entryLock;
    }
  }
}
