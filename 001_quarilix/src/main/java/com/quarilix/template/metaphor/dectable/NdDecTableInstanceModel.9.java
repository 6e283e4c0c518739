package com.quarilix.template.metaphor.dectable;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdBaseObject;

import java.awt.datatransfer.Transferable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class NdDecTableInstanceModel extends NdMetaphorInstanceModel
                                     implements NdDecTableModel,
                                                NormalizingDecTableModel


{
  // Cell information that consists of the cell group needed to construct
  // it and the location within that group.  Also captured is the group's
  // rule index and the column of the cell.  Finally, we also note whether
  // this cell is a label.
  static class CellInfo
  {
    public NdDecisionMetaphorCellGroupDescriptor cellGroup;
    public boolean isLabel;
    public int ruleIndex;
    public int cellIndex;
    public int column;
  }


  private  Vector rowGroups;
  private  Vector columnGroups;


  /**
   * This vector is parallel to diffTypes: entry i in one matches entry i in the other.
   */
  private  Vector diffCoordinates;
  private  Vector diffTypes;


  /**
   * Maps a rule name to the Integer difference type of its rename. It is cleared on every new diff
   * result.
   */
  private  Hashtable ruleCache;


  /**
   * Stays -1 until a valued change with no cell and no rule name is collected.
   */
  private int diffType = -1;
  /**
   * Holds Integer case indexes awaiting coordinates. It is emptied by updateNewCaseCoordinates; a
   * null element would throw on unboxing.
   */
  private Vector cellGroupIndexes;


  private DecTableErrors errorReporter;

  // Dynamic list of cell instances.
  private class CellInstanceList
  {
    private Vector instances;


    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------
    public CellInstanceList ()
    {
      instances = new Vector();
    }


    //--------------------------------------------------------------------
    // Adds an instance to this list.
    //--------------------------------------------------------------------
    public void addInstance (NdStructuredInstance instance)
    {
      instances.addElement (instance);
    }


    //--------------------------------------------------------------------
    // Returns the instance at the indicated index.
    //--------------------------------------------------------------------
    public NdStructuredInstance getInstance (int index)
    {
      return (NdStructuredInstance) instances.elementAt (index);
    }


    //--------------------------------------------------------------------
    // Returns the number of cell instances in this list.
    //--------------------------------------------------------------------
    public int getInstanceCount ()
    {
      return instances.size ();
    }


    //--------------------------------------------------------------------
    // Returns a deep copy of this list.
    //--------------------------------------------------------------------
    public Object clone ()
    {
      // Every instance is cloned, so changes to the copy do not reach this list's elements.
      CellInstanceList list = new CellInstanceList ();

      list.instances = new Vector (instances.size ());

      for (int i = 0; i < instances.size (); i++)
      {
        NdStructuredInstance instance =
          (NdStructuredInstance) instances.elementAt (i);

        list.instances.addElement (instance.clone());
      }

      return list;
    }
  }


  //--------------------------------------------------------------------
  // Returns true if the given cell range can be pasted at the indicated
  // edge and index.  This checks that each filled cell along that edge
  // matches the cell at its destination.
  //--------------------------------------------------------------------
  private boolean verifyPasteRange (CellRangeTransferable transferable,
                                    NdDecTableCellCoordinates  edge,
                                    int index)
  {
    CellInstanceList [] lists = transferable.getLineInstances (index);
    int type = transferable.getCellRange ().getType ();

    // Get the number of filled cells.
    int filledCellCount = type == 0 ?
                          Math.min (lists.length, getColumnCount ())
                        :
                          Math.min (lists.length, getRowCount ());

    NdDecTableCellCoordinates coordinates =
      new NdDecTableCellCoordinates (edge.getRow (), edge.getColumn ());

    for (int i = 0; i < filledCellCount; i++)
    {
      if (!allInstancesMatch (lists [i], coordinates, true))
        return false;

      int row = coordinates.getRow ();
      int column = coordinates.getColumn ();

      // Type 0 walks across the columns of one row, type 1 walks down the rows of one column, and
      // any other type stays on the same cell.
      if (type == 0)
        coordinates = new NdDecTableCellCoordinates (row, column + 1);
      else if (type == 1)
        coordinates = new NdDecTableCellCoordinates (row + 1, column);
    }

    return true;
  }


  //--------------------------------------------------------------------
  // Attempts to insert an empty cell group of the indicated type and
  // direction at the specified destination and verifies the pasted
  // range against it.  If the insertion or the verification fails, the
  // inserted row or column is removed and this returns false.
  //--------------------------------------------------------------------
  private boolean tryInsertCellGroup (CellRangeTransferable transferable,
                                      NdDecTableCellCoordinates  edge,
                                      int index)
    throws NdMetaphorModelException
  {
    // Get the metaphor information from the transferable.  If it gives a
    // name, the cell group name is not needed.
    CasesCellInfo metaphor = transferable.getMetaphor ();

    // Determine the axis type of the new cell group.
    int cellGroupType = transferable.getAxisTypes () [index];

    // If we don't have any information, extract it from the first
    // filled cell.
    String  name = null;
    String  property = null;
    String  displayName = null;
    String  type = null;

    // If we have metaphor information, we always use that information.
    if (metaphor != null)
    {
      name = metaphor.getName ();
      property = metaphor.getProperty ();
      displayName = metaphor.getDisplayName ();
      type = metaphor.getType ();
    }

    // Otherwise, we have to fall back to the name of the cell group.
    if (name == null &&
        (cellGroupType == 1 ||
         cellGroupType == 3) )
    {
      // Extract the first filled cell in the group to extract the cell
      // group name.
      CellInstanceList list = transferable.getFirstFilledCell (index);
      if (list == null)
        return false;

      NdValuedInstance value = (NdValuedInstance) findChildByReference (
        list.getInstance (0), "CELL GROUP NAME");

      if (value == null)
        return false;

      NdPromProject project = getMetaphorInstance ().
        getProviderContext ().getTemplateManager ().getProject ();

      // The value is read under the project lock. The finally block releases the lock on every
      // path.
      project.acquireLock ();

      try
      {
        name = value.getValue ();
      }
      catch (NdInstantiationRuntimeException e)
      {
        errorReporter.rethrowSourceError (e);
      }
      finally
      {
        project.releaseLock ();
      }
    }

    // Get the row, column and range type so we can delete later if
    // necessary.
    int  row = edge.getRow ();
    int  column = edge.getColumn ();
    int  rangeType = transferable.getCellRange ().getType ();

    // Now attempt to add a new group.
    try
    {
      // Range type 0 inserts a row and type 1 inserts a column. Axis types 1 and 3 need a named
      // group; every other axis type gets a plain row or column.
      if (rangeType == 0)
      {
        // First try adding the row group.

        if (cellGroupType == 1 ||
            cellGroupType == 3)
          addRowGroup (row, name, property, displayName, type);
        else
          insertRow (row);
      }
      else if (rangeType == 1)
      {
        // First try adding the column group.

        if (cellGroupType == 1 ||
            cellGroupType == 3)
          addColumnGroup (column, name, property, displayName, type);
        else
          insertColumn (column);
      }
    }
    catch (NdMetaphorModelException e)
    {
      // The insertion failed, so there is nothing to roll back.
      return false;
    }

    // Now attempt to verify the signature of this axis with the range
    // we're working with.
    if (!verifyPasteRange (transferable, edge, index))
    {
      // Couldn't match signature -- return false.
      // Delete the range we just added.
      if (rangeType == 0)
        deleteRows (row, 1);
      else if (rangeType == 1)
        deleteColumns (column, 1);

      return false;
    }

    // Everything matched.
    return true;
  }


  //--------------------------------------------------------------------
  // Pastes all cells in the range indicated into the table.
  //--------------------------------------------------------------------
  private void pasteRangeCells (CellRangeTransferable transferable,
                                NdDecTableCellCoordinates  edge,
                                int index)
    throws NdMetaphorModelException
  {
    // Now we can paste cell instances in the range.

    int          type = transferable.getCellRange ().getType ();
    CellInstanceList [] lineInstancesList;
    lineInstancesList = transferable.getLineInstances (index);
    String [] ruleIds = transferable.getRuleIds ();

    // Compute the range of coordinates to paste the instances List into.
    NdDecTableCellCoordinates  coordinates;

    coordinates = new NdDecTableCellCoordinates (edge);

    // Get the number of cells to paste.
    int filledCellCount =
      type == 0 ?
        Math.min (lineInstancesList.length, getColumnCount ())
      :
        Math.min (lineInstancesList.length, getRowCount ());

    // Assign the rule ID to the insertion point before pasting the
    // instances.
    if (ruleIds != null)
      applyRuleIdAt (index, ruleIds [index], coordinates);
    else
      applyRuleIdAt (index, null, coordinates);

    for (int i = 0; i < filledCellCount; i++)
    {
      pasteInstances (lineInstancesList [i], coordinates);

      int row = coordinates.getRow ();
      int column = coordinates.getColumn ();

      if (type == 0)
        coordinates = new NdDecTableCellCoordinates (row, column + 1);
      else if (type == 1)
        coordinates = new NdDecTableCellCoordinates (row + 1, column);
    }
  }


  //--------------------------------------------------------------------
  // If there is a rule ID for this cell, this applies the rule to the
  // table.  Otherwise, this silently returns.
  //--------------------------------------------------------------------

  private void applyRuleIdAt (int index, String ruleId,
                              NdDecTableCellCoordinates   edge)
  {
    // Null and empty IDs are skipped.
    if (ruleId == null ||
         0 >= ruleId.length ())
      return;

    // Attempt to change the rule ID; a failure is ignored.
    try
    {
      updateRuleId (edge, ruleId);
    }
    catch (NdMetaphorModelException e)
    {
    }
  }


  //--------------------------------------------------------------------
  // Pastes the contents of the transferable into the decision table.
  //--------------------------------------------------------------------
  private boolean pasteCellRange (CellRangeTransferable transferable,
                                  NdDecTableCellCoordinates edge)
      throws NdMetaphorModelException
  {
    // Determine the number of times we have to add cell groups.
    int     groupCount = transferable.getRowOrColumnCount ();

    NdDecTableCellRange  range = transferable.getCellRange ();

    int  row = edge.getRow ();
    int  column = edge.getColumn ();

    NdDecTableCellCoordinates newEdge = new NdDecTableCellCoordinates (row, column);

    // Now iterate over the request to add cell groups and
    // add the groups.
    for (int i = 0; i < groupCount; i++)
    {
      // The group we are adding is an "empty" group (no cells filled yet).
      if (!tryInsertCellGroup (transferable, newEdge, i))
        return false;

      int newRow = newEdge.getRow ();
      int newColumn = newEdge.getColumn ();

      // Type 0 stacks groups downward one row each. Any other type advances one column. For
      // example, edge (2, 0) with 3 groups of type 0 gives rows 2, 3 and 4.
      if (range.getType () == 0)
        newEdge = new NdDecTableCellCoordinates (newRow + 1, newColumn);
      else
        newEdge = new NdDecTableCellCoordinates (newRow, newColumn + 1);
    }

    // Assign the cells in this range.
    newEdge = new NdDecTableCellCoordinates (row, column);
    for (int i = 0; i < groupCount; i++)
    {
      pasteRangeCells (transferable, newEdge, i);

      int newRow = newEdge.getRow ();
      int newColumn = newEdge.getColumn ();

      if (range.getType () == 0)
        newEdge = new NdDecTableCellCoordinates (newRow + 1, newColumn);
      else
        newEdge = new NdDecTableCellCoordinates (newRow, newColumn + 1);
    }

    // Successful situation.
    return true;
  }


  //--------------------------------------------------------------------
  // Pastes the instances in the transferable object at the given edge with
  // the given number of rows/columns.  Returns true if successful, false
  // otherwise.
  //--------------------------------------------------------------------
  public synchronized boolean pasteCellsFromTransferable (
    Transferable        anyTransferable,      // Contents to paste
    NdDecTableCellCoordinates edge,                 // Upper left coordinates
    int                 tableFlags)
      throws NdMetaphorModelException
{
  CellRangeTransferable transferable;

  transferable = getCellRangeTransferable (anyTransferable);
  if (transferable == null)
    return false;

  // Ensure we can paste there.
  if (!canPasteCellsFromTransferable (anyTransferable, edge, tableFlags))
    return false;

  // Based on the type of transferable we have, call the appropriate
  // paste handler routine.
  if (transferable.getCellRange ().getType () != 2)
  {
    if (pasteCellRange (transferable, edge))
      return true;
  }
  else
  {
    if (pasteInstances (transferable.getCellInstances () [0], edge))
      return true;
  }

  // Nothing was pasted.
  return false;
}


  //--------------------------------------------------------------------
  // Moves the rows or columns at the source index to the destination
  // index by cutting and pasting them.
  //--------------------------------------------------------------------
  private void moveCellsTo (
    int sourceRowColumn, int sourceRowColumnCount, int destinationRowColumn, int type)
      throws NdMetaphorModelException
  {
    // The source and destination must differ.
    NdBaseObject.advAssert (sourceRowColumn != destinationRowColumn);

    // If we are now beyond the destination, pull the destination back.
    if (sourceRowColumn + sourceRowColumnCount - 1 < destinationRowColumn)
      destinationRowColumn -= (sourceRowColumnCount - 1);

    // If the block lies wholly before the destination, the destination is pulled back by count - 1
    // to allow for the cut. For example, source 2, count 3 and destination 5 give 3: once rows 2-4
    // are cut, old row 5 sits at row 2, so pasting at 3 puts the block just after it. With a count
    // of 1 there is no adjustment.
    NdDecTableCellCoordinates sourceCoordinates = null;
    NdDecTableCellCoordinates destinationCoordinates = null;

    // Build coordinates for the source and the destination.
    int columns = sourceRowColumnCount;
    int rows = sourceRowColumnCount;
    if (type == 0)
    {
      sourceCoordinates = new NdDecTableCellCoordinates (sourceRowColumn, 0);
      destinationCoordinates = new NdDecTableCellCoordinates (destinationRowColumn, 0);

      // Any type other than 0 is treated as a column move. The range spans the full width for rows
      // or the full height for columns.
      type = 0;
      columns = getColumnCount ();
    }
    else
    {
      sourceCoordinates = new NdDecTableCellCoordinates (0, sourceRowColumn);
      destinationCoordinates = new NdDecTableCellCoordinates (0, destinationRowColumn);

      type = 1;
      rows = getRowCount ();
    }
    // The constructor takes columns before rows.
    NdDecTableCellRange entireSource =
      new NdDecTableCellRange(sourceCoordinates, columns, rows, type);

    Transferable transferable = cutCellsToTransferable (entireSource);
    pasteCellsFromTransferable (transferable, destinationCoordinates, entireSource.getType ());
  }


  //--------------------------------------------------------------------
  // Returns true if there are cells after the indicated range.  This
  // can be determined either in a cell group or beyond a cell group.
  //--------------------------------------------------------------------
  private boolean hasCellsAfterRange (
    int rowOrColumn, int rowOrColumnCount, int type)
  {
    return canRemoveGroup (rowOrColumn + rowOrColumnCount, type) ||
        isBeyondGroup (rowOrColumn + rowOrColumnCount, type);
  }


  //--------------------------------------------------------------------
  // Shifts cells down contained within the given cell range.
  //--------------------------------------------------------------------
  private void shiftCellsDown (int rowOrColumn, int rowOrColumnCount,
                               int type)
      throws NdMetaphorModelException
  {
    // Assert that we're actually moving something.
    NdBaseObject.advAssert (rowOrColumnCount > 0);

    // In this case, we can move the row/column after the end of the
    // range to the start of the range and avoid moving the rest of the
    // range.  This only works, however, if the rows or columns after the
    // range actually belong to a cell group...
    if (hasCellsAfterRange (rowOrColumn, rowOrColumnCount, type))
      moveCellsTo (rowOrColumn + rowOrColumnCount, 1, rowOrColumn, type);
      // In this case, we have to move the range down.
    else
      moveCellsTo (
        rowOrColumn,
        rowOrColumnCount,
        rowOrColumn + rowOrColumnCount,
        type);
  }


  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range down by one row.
  //--------------------------------------------------------------------
  public void moveRowsDown (int rowStart, int rowCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (rowCount > 0);

    shiftCellsDown (rowStart, rowCount, 0);
  }


  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range right by one column.
  //--------------------------------------------------------------------
  public void moveColumnsRight (int columnStart, int columnCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (columnCount > 0);

    shiftCellsDown (columnStart, columnCount, 1);
  }


  //--------------------------------------------------------------------
  // Returns true if there are cells before the indicated range.  This
  // can be determined either in a cell group or beyond a cell group.
  //--------------------------------------------------------------------
  private boolean hasCellsBeforeRange (int rowOrColumn, int type)
  {
    return canRemoveGroup (rowOrColumn - 1, type) ||
           isBeyondGroup (rowOrColumn - 1, type);
  }


  //--------------------------------------------------------------------
  // Shifts cells up contained within the given cell range.
  //--------------------------------------------------------------------
  private void shiftCellsUp (int rowOrColumn, int rowOrColumnCount,
                             int type)
      throws NdMetaphorModelException
  {
    // In this case, we can move the row/column before the start of the
    // range to the last row/column of the range and avoid moving the
    // rest of the range.  This only works, however, if the rows or
    // columns before the range actually belong to a cell group...
    if (hasCellsBeforeRange (rowOrColumn, type))
      moveCellsTo (rowOrColumn - 1, 1, rowOrColumn + rowOrColumnCount - 1, type);
      // In this case, we have to move the range up.
    else
      moveCellsTo (
        rowOrColumn,
        rowOrColumnCount,
        rowOrColumn - 1,
        type);
  }


  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range up by one row.
  //--------------------------------------------------------------------
  public void moveRowsUp (int rowStart, int rowCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (rowCount > 0);

    // Shift the cells up in the range indicated.
    shiftCellsUp (rowStart, rowCount, 0);
  }


  //--------------------------------------------------------------------
  // Shifts the cells in the indicated range left by one column.
  //--------------------------------------------------------------------
  public void moveColumnsLeft (int columnStart, int columnCount)
      throws NdMetaphorModelException
  {
    // Assert that we're moving something.
    NdBaseObject.advAssert (columnCount > 0);

    // Shift the cells left in the indicated range.
    shiftCellsUp (columnStart, columnCount, 1);
  }


  ////////////////////////////////////////////////////////////////////////////
  // Helper methods
  ////////////////////////////////////////////////////////////////////////////


  //--------------------------------------------------------------------
  // Records the cell coordinates and the creation time of each case
  // whose index was collected, then clears the collected indexes.
  //--------------------------------------------------------------------
  private void updateNewCaseCoordinates ()
      throws NdMetaphorModelException
  {
    NdInstantiationList casesList = getCasesList ();
    // The timestamp is taken once, so every case handled in one call gets the same creation time.
    // It is set even when no cell was found for the case.
    String timestamp = currentTimestamp ();
    int columnCount = getColumnCount ();
    int rowCount = getRowCount ();
    int layoutType = getLayoutType ();

    if (cellGroupIndexes != null)
    {
      NdPromProject project = getMetaphorInstance ().
        getProviderContext ().getTemplateManager ().getProject ();

      project.acquireLock ();

      try
      {
        for (int i = 0; i < cellGroupIndexes.size (); i++)
        {
          NdInstantiationElement caseEl = null;
          int caseIndex = (Integer) cellGroupIndexes.elementAt (i);

          if (casesList != null && caseIndex < casesList.getElementCount ())
            caseEl = casesList.getElement (caseIndex);

          // Give up if the case cannot hold cell coordinates.
          try
          {
            getInnovatorModelSupport ().checkProperty (caseEl, "__ND_DecTableCellRowVH");
          }
          catch (NdMetaphorModelException e)
          {
            // Returning here skips the removeAllElements below, so the collected indexes remain
            // for a later call. The lock is still released by the finally block.
            return;
          }

          // Try the last cell first, then scan the whole table.
          boolean found = tryAssignCaseCoordinates (caseEl, rowCount - 1, columnCount - 1,
                                                    rowCount, columnCount, layoutType);

          for (int row = 0; row < rowCount && !found; row++)
          {
            for (int column = 0; column < columnCount; column++)
            {
              found = tryAssignCaseCoordinates (caseEl, row, column,
                                                rowCount, columnCount, layoutType);
              if (found)
                break;
            }
          }

          getInnovatorModelSupport ().ensureProperty (caseEl, "__ND_DecTableCellCreatedVH");
          getInnovatorModelSupport ().setPropertyValue (caseEl, "__ND_DecTableCellCreatedVH", timestamp);
        }
      }
      finally
      {
        project.releaseLock ();
      }

      cellGroupIndexes.removeAllElements ();
    }
  }


  //--------------------------------------------------------------------
  // Stores the given coordinates on the case if the cell at those
  // coordinates belongs to it.  Returns true if the coordinates were
  // stored.
  //--------------------------------------------------------------------
  private boolean tryAssignCaseCoordinates (NdInstantiationElement caseEl,
                                            int row, int column,
                                            int rowCount, int columnCount,
                                            int layoutType)
  {
    boolean assigned = false;

    computeCellInfo (row, column, 0, rowCount, columnCount);

    int ruleIndex = getRuleIndex (row, column, 0, rowCount, columnCount, layoutType);
    NdDecisionMetaphorCellGroupDescriptor cellGroup =
      getCellGroupDescriptor (row, column, 0, rowCount, columnCount, layoutType);

    // Only depth-1 cell groups with a rule are matched. The cell belongs to the case only if its
    // rule's case element equals caseEl.
    if (ruleIndex != -1 && cellGroup != null && cellGroup.getDepth () == 1)
    {
      NdInstantiationElement ruleCase = getCaseElement (ruleIndex);

      if (ruleCase != null && ruleCase.equals (caseEl))
      {
        getInnovatorModelSupport ().ensureProperty (ruleCase, "__ND_DecTableCellRowVH");
        getInnovatorModelSupport ().ensureProperty (ruleCase, "__ND_DecTableCellColumnVH");

        setCellCoordinates (caseEl, row, column);

        assigned = true;
      }
    }

    return assigned;
  }


  //--------------------------------------------------------------------
  // Stores the coordinates of every cell on the case it belongs to.
  //--------------------------------------------------------------------
  private void refreshAllCellCoordinates ()
  {
    // The coordinate properties are refreshed only when the first case already holds the row
    // property. An empty case list returns at once.
    try
    {
      NdInstantiationElement firstCase = getCaseElement (0);
      if (firstCase == null)
        return;

      getInnovatorModelSupport ().checkProperty (firstCase, "__ND_DecTableCellRowVH");
    }
    catch (NdMetaphorModelException e)
    {
      return;
    }

    NdDecTableCellCoordinates [] allCoordinates =
      new NdDecTableCellRange (new NdDecTableCellCoordinates (0, 0),
                               getColumnCount (), getRowCount (), 2).getAllCoordinates ();

    // When a rule owns several cells, the coordinates stored are those of the last cell visited.
    for (int i = 0; i < allCoordinates.length; i++)
    {
      NdDecTableCellCoordinates coordinates = allCoordinates [i];
      int ruleIndex = getCellInfo (coordinates).ruleIndex;

      if (ruleIndex != -1)
        setCellCoordinates (getCaseElement (ruleIndex),
                            coordinates.getRow (), coordinates.getColumn ());
    }
  }


  //--------------------------------------------------------------------
  // Stores the row and column on the given case element.
  //--------------------------------------------------------------------
  private void setCellCoordinates (NdInstantiationElement caseEl, int row, int column)
      throws NdMetaphorModelException
  {
    NdPromProject project = getMetaphorInstance ().
      getProviderContext ().getTemplateManager ().getProject ();

    project.acquireLock ();

    try
    {
      getInnovatorModelSupport ().setPropertyValue (caseEl, "__ND_DecTableCellRowVH", String.valueOf (row));
      getInnovatorModelSupport ().setPropertyValue (caseEl, "__ND_DecTableCellColumnVH", String.valueOf (column));
    }
    finally
    {
      project.releaseLock ();
    }
  }


  //--------------------------------------------------------------------
  // Returns the current system time as a human-readable string.
  //--------------------------------------------------------------------
  private String currentTimestamp ()
  {
    Date date = new Date();

    // MEDIUM date and SHORT time in the default locale, so the stored text varies with locale.
    return DateFormat.getDateTimeInstance (
      DateFormat.MEDIUM, DateFormat.SHORT).format (date);
  }


  //--------------------------------------------------------------------
  // Returns the name of the rule at the given coordinates.
  //--------------------------------------------------------------------
  public String getRuleName (NdDecTableCellCoordinates coordinates)
  {
    // Labels have no rule.
    CellInfo cellInfo = buildCellInfo (coordinates.getRow (), coordinates.getColumn (), 0);

    // Labels have no rule, so null is returned before any rule lookup.
    if (cellInfo.isLabel)
      return null;

    // Look up the rule information.
    NdMetaphorRuleInformation ruleInfo = getRuleInformation (coordinates);
    if (ruleInfo == null)
      return null;

    return ruleInfo.getRuleId ();
  }


  //--------------------------------------------------------------------
  // Returns the table coordinates (if any) at which the given rule resides.
  // If the rule cannot be found, null is returned.
  //--------------------------------------------------------------------
  public NdDecTableCellCoordinates getCoordinates (String ruleName)
  {
    NdPromProject project = getMetaphorInstance ().
      getProviderContext ().getTemplateManager ().getProject ();

    project.acquireLock ();

    try
    {
      int caseCount = getCaseCount();

      // This is a linear scan under the lock, and the first case whose rule name matches wins.
      // ruleName must be non-null. The stored row and column must parse as integers, or parseInt
      // throws NumberFormatException.
      for (int i = 0; i < caseCount; i++)
      {
        NdInstantiationElement caseEl = getCaseElement (i);
        NdInstantiationElement ruleNameInstance = caseEl.lookup ("__ND_MetaphorRuleNameVH");

        if (ruleNameInstance != null)
        {
          String ruleNameValue = ((NdValuedInstance) ruleNameInstance).getValue ();
          if (ruleName.equals (ruleNameValue))
          {
            // Found it.  Retrieve row and column.
            NdInstantiationElement rowInstance = caseEl.lookup ("__ND_DecTableCellRowVH");
            NdInstantiationElement colInstance = caseEl.lookup ("__ND_DecTableCellColumnVH");

            String rowValue = ((NdValuedInstance) rowInstance).getValue ();
            String colValue = ((NdValuedInstance) colInstance).getValue ();

            return new NdDecTableCellCoordinates (Integer.parseInt (rowValue),
                                                  Integer.parseInt (colValue));
          }
        }
      }

      return null;
    }
    finally
    {
      project.releaseLock ();
    }
  }


  //--------------------------------------------------------------------
  // Returns cell coordinates for the indicated instantiation element, if
  // possible.  A case element maps to the position of its case; an
  // element below a cell maps to the cell that owns its enclosing
  // binding selection.
  //
  // If the element cannot be found, null is returned.
  //--------------------------------------------------------------------
  public NdDecTableCellCoordinates getCoordinatesForInstantiationElement (
    NdInstantiationElement element)
    throws NdMetaphorModelException
  {
    boolean foundCases = false;
    // The walk starts at the element itself. Only elements at or below a "cases" node can map to a
    // cell.
    for (NdInstantiationElement parent = element; parent != null;
                                parent = parent.getParent ())
    {
      NdReference reference = parent.getTemplateElementReference ();
      if (reference != null &&
          reference.toString ().equals ("cases"))
      {
        foundCases = true;
        break;
      }
    }

    if (!foundCases)
      return null;

    try
    {
      if (element.getParent () != null &&
          element.getParent ().getTemplateElementReference ().equals ("cases"))
      {
        NdInstantiationElement caseElement = element;
        NdInstantiationList casesList = (NdInstantiationList) element.getParent ();

        int index = casesList.indexOf (caseElement);
        // A direct case element maps to rule index + 1, because index 0 on that axis is not a
        // rule. The other axis is given as -99.
        if (isColumnLayout ())
          return new NdDecTableCellCoordinates (index + 1, -99);
        else if (isRowLayout ())
          return new NdDecTableCellCoordinates (-99, index + 1);
        else
        {
          int columnGroupsSize = columnGroups.size ();
          int rowGroupsSize = rowGroups.size ();

          // The cross layout lays cases out row by row over the action columns. With 5 columns and
          // 2 column groups there are 3 action cells, so case index 7 gives rowIndex 2 and
          // columnIndex 1. With 1 row group, the result is (4, 3). The table must have more
          // columns than column groups, or the division throws ArithmeticException.
          int actionCells = (getColumnCount () - columnGroupsSize);

          int rowIndex = index / actionCells;
          int columnIndex = index % actionCells;

          return new NdDecTableCellCoordinates (
            rowIndex + rowGroupsSize + 1,
            columnIndex + columnGroupsSize);
        }
      }

      // Figure out which cell to use to display this element.  Typically,
      // this is the cell element itself.  Otherwise, the cell owning the
      // enclosing binding selection is used.
      NdInstantiationElement cellEl = null;

      NdInstantiationElement parent = element.getParent ();
      // A valued or list element, or one not held directly in an "action cells" or "condition
      // cells" list, is mapped through the nearest enclosing "binding" selection. That selection's
      // parent is taken as the cell.
      if (element.isValued () || element.isList () || parent == null ||
         !parent.isList () ||
         ( !parent.getParameterIdeName ().equals ("action cells") &&
           !parent.getParameterIdeName ().equals ("condition cells") ) )
      {
        // Do a look up for the control cell.
        parent = element.getParent ();
        while (parent != null)
        {
          if (parent.isList () && ((NdInstantiationList) parent).isSelection () &&
              parent.getParameterIdeName ().equals ("binding"))
          {
            // Get the cell instance.
            cellEl = parent.getParent ();

            break;
          }

          parent = parent.getParent ();
        }

        // Abort if no parent found.
        if (cellEl == null)
          return null;
      }
      else
        cellEl = element;                                       // This cell

      // The cross layout has no direct formula, so every non-label cell is compared by identity
      // with cellEl.
      if (isCrossLayout ())
      {
        for (int i = 0; i < getColumnCount (); i++)
        {
          for (int j = 0; j < getRowCount (); j++)
          {
            NdDecTableCellCoordinates coordinates =
              new NdDecTableCellCoordinates (j, i);
            CellInfo cellInfo = getCellInfo (coordinates);
            if (cellInfo.isLabel)
              continue;

            // Non-label.
            if (cellInfo.cellGroup != null)
            {
              NdInstantiationElement group =
                getCellInstance (cellInfo.ruleIndex,
                                 cellInfo.cellGroup.getDepth(),
                                 cellInfo.cellIndex);

              if (group == cellEl)
                return coordinates;
            }
          }
        }

        // Not found
        return null;
      }
      else
      {
        NdInstantiationList cellList = (NdInstantiationList) cellEl.getParent ();
        int indexInCellList = cellList.indexOf (cellEl);

        boolean inActionCellGroup =
          cellList.getTemplateElementReference ().equals ("action cells");

        NdInstantiationElement rule = cellList.getParent ();
        int indexInRules = ((NdInstantiationList) rule.getParent ()).indexOf (rule);

        // Compute the dec table cell coordinates from this information.
        int rowGroupCount = rowGroups.size ();
        int columnGroupCount = columnGroups.size ();
        int row = -1;
        int column = -1;

        // Column layout: row = rule index + 1, column = index in the cell list, with action cells
        // shifted past the column groups. For example, rule 0, action cell 1 and 2 column groups
        // give (1, 3). Row layout is the transpose.
        if (isColumnLayout ())
        {
          row = indexInRules + 1;
          column = indexInCellList;

          if (inActionCellGroup)
            column += columnGroupCount;
        }
        else if (isRowLayout ())
        {
          column = indexInRules + 1;
          row = indexInCellList;

          if (inActionCellGroup)
            row += rowGroupCount;
        }

        // Check for invalid coordinates.
        if (row <= -1 || column <= -1)
          return null;

        return new NdDecTableCellCoordinates (row, column);
      }
    }
    catch (NdTemplateException e)
    {
      errorReporter.throwElementNotSupported (element);

      return null;
    }
  }


  //--------------------------------------------------------------------
  // Sets the diff query results for this data store and extracts all
  // cell change types.
  //--------------------------------------------------------------------
  public void setDiffQueryResultsTargetInfo (
    NdPromDiffQueryResultsTargetInfo dqrtInfo)
  {
    super.setDiffQueryResultsTargetInfo (dqrtInfo);

    // The previous results are cleared first, so they do not pile up across calls.
    diffCoordinates.removeAllElements ();
    diffTypes.removeAllElements ();

    ruleCache.clear ();

    // Extract differences for this element.
    NdPromDiffQueryDifference difference = NdPromDiffQueryUtil
        .findCorrespondingDifferenceObject (dqrtInfo.getDifference (),
            getMetaphorInstance (), dqrtInfo.getTargetSide ());

    // If no difference matches this metaphor instance, the whole difference tree is scanned.
    if (difference == null)
      difference = dqrtInfo.getDifference ();

    collectDifferenceCoordinates (difference, diffCoordinates, diffTypes, dqrtInfo
      .getTargetSide ());
  }


  //--------------------------------------------------------------------
  // Collects all differences for the rule, cell or instances represented
  // by the given difference.  The coordinate of each affected component
  // is added to the diffCoordinates vector and the type of the change is
  // added to the diffTypes vector.
  //--------------------------------------------------------------------
  private void collectDifferenceCoordinates (
    NdPromDiffQueryDifference  difference,
    Vector                   diffCoordinates,
    Vector                   diffTypes,
    String                   targetSide)
  {
    // Figure out if this change took place to an instance.
    Object changedObject = NdPromDiffQueryUtil.getTargetElementFromDifference (
      difference, targetSide);

    // If so, get the coordinates for it and record its target type.
    if (changedObject instanceof NdInstantiationElement)
    {
      NdInstantiationElement instance = (NdInstantiationElement) changedObject;
      NdDecTableCellCoordinates coordinates =
        getCoordinatesForInstantiationElement (instance);

      // Coordinates and types are appended in pairs to keep the two vectors aligned by index.
      if (coordinates != null)
      {
        diffCoordinates.addElement (coordinates);
        diffTypes.addElement (new Integer (difference.getDifferenceType ()));
      }
      else if (instance instanceof NdValuedInstance)
      {
        // A change to a rule name is recorded by the rule name.
        if (difference.getName ().indexOf ("__ND_MetaphorRuleNameVH") != -1)
          ruleCache.put (((NdValuedInstance) instance).getValue (), new Integer (difference.getDifferenceType ()));
        else
         diffType = difference.getDifferenceType ();
      }
    }

    // Next, recurse through composite changes.
    if (difference instanceof NdPromDiffQueryStructuredDifference)
    {
      NdPromDiffQueryDifference  [] differences =
        ((NdPromDiffQueryStructuredDifference) difference).getDifferences ();

      if (differences!= null)
      {
        // Children are visited depth-first in array order. A null child array is skipped.
        for (int i = 0; i < differences.length; i++)
        {
          collectDifferenceCoordinates (
            differences [i],
            diffCoordinates,
            diffTypes,
            targetSide);
        }
      }
    }
  }
}
