/*
 * Mutable holder for one table entry: its row node, plus lock, version and flag data that
 * RmaEntryTable fills in after the record is added; every field starts null.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.introspector.NdTableRowNode;

public class RmaEntryRecord {
  public NdTableRowNode node = null;
  public NdRepositoryEntryLockInfo lockInfo = null;
  public NdRepositoryVersionResultSet versionResultSet = null;
  public Boolean flag = null;

  RmaEntryRecord() {

  }
}
