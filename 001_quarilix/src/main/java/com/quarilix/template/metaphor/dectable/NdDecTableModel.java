/*
 * Defines the contract a decision table model offers to a client: table-wide info and dimensions,
 * per-cell or block reads, cell edits addressed by NdDecTableCellCoordinates, row and column
 * insertion, deletion and moves, clipboard exchange through AWT Transferable objects,
 * entity-picker descriptors for configurable groups, and rule-id access. Most reads and every
 * structural or cell edit declare NdMetaphorModelException, so failures surface per call. The
 * integer constants are the codes passed to or compared against by these methods.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;

import java.awt.datatransfer.Transferable;

public interface NdDecTableModel
		extends NdMetaphorModel
{
	// Modification types
	final int MODIFICATION_TYPE_EMPTY_TABLE = 2;
	/**
	 * Modification types are each a distinct single bit (2, 4, 8, 16, 32), so several can be held
	 * in one int and tested with a mask; for example 4 | 8 = 12 marks both a new instance element
	 * and a deleted condition.
	 */
	final int MODIFICATION_TYPE_NEW_INSTANCE_ELEM = 4;
	final int MODIFICATION_TYPE_DEL_CONDITION = 8;
	final int MODIFICATION_TYPE_DEL_ACTION = 16;
	final int MODIFICATION_TYPE_INCOHERENT_TABLE = 32;

	// Which configurable cell groups to return
	final int ALL_CONDITION_GROUPS = 101;
	/**
	 * Group selectors use their own hundreds ranges (101-103 and 201-202), so a value from one set
	 * never equals a value from another.
	 */
	final int ONLY_ROW_CONDITION_GROUPS = 102;
	final int ONLY_COL_CONDITION_GROUPS = 103;
	final int ALL_GROUPS = 201;
	final int ONLY_OPTIONAL_GROUPS = 202;

	// Which selected conditions to return
	final int ALL_SELECTED_CONDITIONS = 301;
	/**
	 * Selected-condition codes use the 301-303 range, keeping them distinct from the group
	 * selectors above.
	 */
	final int ONLY_SELECTED_ROW_CONDITIONS = 302;
	final int ONLY_SELECTED_COL_CONDITIONS = 303;

	// get table information

	public NdDecTableInfo getTableInfo();

	// Returns number of rows in table
	// May throw exception that applies to table as a whole
	public int getRowCount()
			throws NdMetaphorModelException;

	// Returns number of columns in table
	// May throw exception that applies to table as a whole
	public int getColumnCount()
			throws NdMetaphorModelException;

	/**
	 * Declares no checked exception; NdDecTableOptionalAxesInfo carries its own exception field
	 * for reporting failure.
	 */
	public NdDecTableOptionalAxesInfo getOptionalAxesInfo();

	/**
	 * Block counterpart of getCellInfo, returning infos for the rectangle bounded by the given
	 * rows and columns in one call instead of one call per cell.
	 */
	public NdDecTableCellInfo[] getCellsInfo(
			int startRow, int endRow, int startColumn, int endColumn)
			throws NdMetaphorModelException;

	public NdDecTableCellInfo getCellInfo(int row, int column)
			throws NdMetaphorModelException;

	public void positionCellValueForValueList(
			NdDecTableCellCoordinates coords, int start, int end,
			boolean allOrNothing)
			throws NdMetaphorModelException;

	public void deleteCellValueForValueList(
			NdDecTableCellCoordinates coords, int start, int end)
			throws NdMetaphorModelException;

	public void setCellFieldValue(
			NdDecTableCellCoordinates coords, int loc, String value)
			throws NdMetaphorModelException;

	public void selectCellTemplate(
			NdDecTableCellCoordinates coords, String operatorString)
			throws NdMetaphorModelException;

	public void insertRow(int row)
			throws NdMetaphorModelException;

	public void insertRow(int row, String groupName)
			throws NdMetaphorModelException;

	/**
	 * Overloads of insertRow differ only in how much of the new row's group and property is
	 * supplied up front.
	 */
	public void insertRow(int row, String groupName, String propertyName, String deSrl)
			throws NdMetaphorModelException;

	public void insertColumn(int column, String groupName)
			throws NdMetaphorModelException;

	public void insertColumn(int column, String groupName, String propertyName, String deSrl)
			throws NdMetaphorModelException;

	public void insertColumn(int column)
			throws NdMetaphorModelException;

	/**
	 * Deletes and moves take a start and end index, so a contiguous run is handled by a single
	 * call.
	 */
	public void deleteRows(int start, int end)
			throws NdMetaphorModelException;

	public void deleteColumns(int start, int end)
			throws NdMetaphorModelException;

	public void moveRowsUp(int start, int end)
			throws NdMetaphorModelException;

	public void moveRowsDown(int start, int end)
			throws NdMetaphorModelException;

	public void moveColumnsLeft(
			int start, int end)
			throws NdMetaphorModelException;

	public void moveColumnsRight(
			int start, int end)
			throws NdMetaphorModelException;

	/**
	 * Row and column counts of a Transferable declare no checked exception, unlike the paste
	 * checks below.
	 */
	public int getTransferableRowCount(Transferable t);

	public int getTransferableColumnCount(Transferable t);

	/**
	 * Takes the same arguments as pasteCellsFromTransferable, so a caller can test a paste before
	 * performing it.
	 */
	public boolean canPasteCellsFromTransferable(
		Transferable t,NdDecTableCellCoordinates coords, int pasteType)
		throws NdMetaphorModelException;

	public Transferable copyCellsToTransferable(NdDecTableCellRange range)
		throws NdMetaphorModelException;

	/**
	 * Returns a Transferable like copyCellsToTransferable; the separate method lets an
	 * implementation also remove the source cells.
	 */
	public Transferable cutCellsToTransferable(NdDecTableCellRange range)
		throws NdMetaphorModelException;

	public boolean pasteCellsFromTransferable(
		Transferable t, NdDecTableCellCoordinates coords, int pasteType)
		throws NdMetaphorModelException;

	/**
	 * Like the other lookups keyed by coordinates down to getColumnName, declares no checked
	 * exception.
	 */
	public NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(
			NdDecTableCellCoordinates coords);

	public String[][] getFilterParamsForLinkedMetaphor(NdDecTableCellCoordinates coords,int linkIndex);

	public String getDatatypeofColumn(NdDecTableCellCoordinates coords);

	public String getCellDataType(NdDecTableCellCoordinates coords);

	public String getColumnName(NdDecTableCellCoordinates coords);

	public String getInstanceReference();

	public String setCustomTableFilterInstanceInSession(String key);

	public NdCustomTableFilterInfo getCustomTableFilterInstanceInSession();

	public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups(
			int dynamicType);

	public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableActionCellGroups();

	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedConditions(int position);

	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedActions();

	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(
			String instanceExpression,String parentNodeName,String itemName);

	public void updateHeader(NdDecTableCellCoordinates coords,String headerText)
		throws NdMetaphorModelException;

	public NdMetaphorRuleInformation getRuleInformation(NdDecTableCellCoordinates coords)
		throws NdMetaphorModelException;

	public void updateRuleId(NdDecTableCellCoordinates coords,String text)
		throws NdMetaphorModelException;

	// Editing interface
	public void startEditing();

	/**
	 * Counterpart of startEditing; neither declares a checked exception, unlike the cell-editing
	 * methods.
	 */
	public void stopEditing();
}
