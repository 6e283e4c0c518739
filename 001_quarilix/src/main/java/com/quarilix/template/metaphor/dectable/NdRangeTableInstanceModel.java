package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;

import java.awt.datatransfer.Transferable;

/**
 * Adapts the NdRangeTableModel to the NdDecTableModel Requirements
 */

public class NdRangeTableInstanceModel implements NdDecTableModel {
	/**
	 * Cache arrays grow by this many slots at a time; see growArray.
	 */
	private static final int GROWTH_STEP = 20;
	private boolean readOnly;
	private AbstractDecTableInfoFactory cellProvider;
	private NdRangeTableModel rangeTableModel;
	private boolean internalDescriptionColumn;

	/**
	 * Per-row caches for the description column, indexed by row and filled on demand. Slots that
	 * were never requested stay null.
	 */
	private Object[] renderingInfos;
	private Object[] editingInfos;
	private NdRangeTableCellTemplatesInfo templatesInfo;
	/**
	 * These are shared by every instance. The static block builds them once and the loaders return
	 * them unchanged, so no instance may modify them.
	 */
	private static NdDecTableInfo tableInfo;
	private static NdDecTableOptionalAxesInfo optionalAxesInfo;

	static {
		AbstractDecTableInfoFactory.NdDecTableMutableInfo info = new AbstractDecTableInfoFactory.NdDecTableMutableInfo();
		// Layout 1 must agree with getTableLayout. One column condition group, with no action or
		// row groups, describes a single-axis table.
		info.setTableLayout(1);
		info.setActionGroupCount(0);
		info.setColumnConditionGroupCount(1);
		info.setRowConditionGroupCount(0);
		info.setColumnConditionValueCount(0);
		info.setRowConditionValueCount(0);
		info.setException(null);
		tableInfo = info;

		AbstractDecTableInfoFactory.NdDecTableMutableOptionalAxesInfo info1 = new AbstractDecTableInfoFactory.NdDecTableMutableOptionalAxesInfo();
		info1.setOptionalActionLabels(null);
		info1.setOptionalActionNames(null);
		info1.setOptionalColumnLabels(null);
		info1.setOptionalColumnNames(null);
		info1.setOptionalRowLabels(null);
		info1.setOptionalRowNames(null);
		optionalAxesInfo = info1;
	}

	/**
	 * The cell provider is an inner class that reads this instance's fields, so a later change to
	 * the description column flag affects the next cell load.
	 */
	public NdRangeTableInstanceModel(NdRangeTableModel table) {
		this.rangeTableModel = table;
		this.cellProvider = new RangeTableCellInfoSource();
		this.internalDescriptionColumn = false;
		this.templatesInfo = new NdRangeTableCellTemplatesInfo();
	}

	/**
	 * After dispose, any call that reaches the range table model or the cell provider throws
	 * NullPointerException.
	 */
	public void dispose() {
		this.cellProvider = null;
		this.rangeTableModel = null;
	}

	public void setInternalDescriptionColumn(boolean showDescription) {
		this.internalDescriptionColumn = showDescription;
	}

	public void setRangeTableModel(NdRangeTableModel table) {
		this.rangeTableModel = table;
	}

	public NdRangeTableModel getRangeTableModel() {
		return rangeTableModel;
	}

	/**
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * @throws NdMetaphorModelException
	 */
	public int getRowCount() throws NdMetaphorModelException {
		return rangeTableModel.getRowCount();
	}

	/**
	 * @throws NdMetaphorModelException
	 */
	public int getColumnCount() throws NdMetaphorModelException {
		// Column 0 holds the range table's fields. Column 1 exists only while the internal
		// description column is on.
		if (this.internalDescriptionColumn) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * @param row
	 * @throws NdMetaphorModelException
	 */
	public void insertRow(int row) throws NdMetaphorModelException {
		// Unlike the label overloads below, this overload really inserts a row.
		rangeTableModel.insertRow(row);
	}

	/**
	 * Only the row at the begin index is deleted.
	 * 
	 * @param beginRowIndex
	 * @param endRowIndex
	 * @throws NdMetaphorModelException
	 */
	public void deleteRows(int beginRowIndex, int endRowIndex)
			throws NdMetaphorModelException {
		// endRowIndex is ignored, so a selection of three rows deletes only its first row.
		rangeTableModel.deleteRow(beginRowIndex);
	}

	/**
	 * @param beginRowIndex
	 * @param endRowIndex
	 * @throws NdMetaphorModelException
	 */
	public void moveRowsUp(int beginRowIndex, int endRowIndex)
			throws NdMetaphorModelException {
		// Only the row at beginRowIndex moves, by one place; endRowIndex is ignored.
		rangeTableModel.moveRowUp(beginRowIndex);
	}

	/**
	 * @param beginRowIndex
	 * @param endRowIndex
	 * @throws NdMetaphorModelException
	 */
	public void moveRowsDown(int beginRowIndex, int endRowIndex)
			throws NdMetaphorModelException {
		// Only the row at beginRowIndex moves, by one place; endRowIndex is ignored.
		rangeTableModel.moveRowDown(beginRowIndex);
	}

	/**
	 * @param beginColumnIndex
	 * @param endColumnIndex
	 * @throws NdMetaphorModelException
	 */
	public void moveColumnsLeft(int beginColumnIndex, int endColumnIndex)
			throws NdMetaphorModelException {
	}

	/**
	 * @param beginColumnIndex
	 * @param endColumnIndex
	 * @throws NdMetaphorModelException
	 */
	public void moveColumnsRight(int beginColumnIndex, int endColumnIndex)
			throws NdMetaphorModelException {
	}

	/**
	 * commits a cell change to our model.
	 * 
	 * @param coords
	 * @param cellTemplate
	 * @throws NdMetaphorModelException
	 */
	public void selectCellTemplate(NdDecTableCellCoordinates coords,
			String cellTemplate) throws NdMetaphorModelException {
		// The column is ignored, so the template is chosen for the whole row, whichever cell was
		// edited.
		this.rangeTableModel
				.selectFormatTemplate(coords.getRow(), cellTemplate);
	}

	/**
	 * @param coords
	 * @param fieldIndex
	 * @param fieldValue
	 * @throws NdMetaphorModelException
	 */
	public void setCellFieldValue(NdDecTableCellCoordinates coords,
			int fieldIndex, String fieldValue) throws NdMetaphorModelException {
		// In the description column the value becomes the row description and fieldIndex is
		// ignored. Every other column writes the field of the row.
		if (this.internalDescriptionColumn && coords.getColumn() == 1) {
			this.rangeTableModel.setDescription(coords.getRow(), fieldValue);
		} else {
			this.rangeTableModel.setFieldValue(coords.getRow(), fieldIndex,
					fieldValue);
		}
	}

	/**
	 * Adapts our model functions to what the NdDecTableModel Requires.
	 */
	private class RangeTableCellInfoSource extends AbstractDecTableInfoFactory {
		public RangeTableCellInfoSource() {
		}

		/**
		 * @param coords
		 * @return
		 * @throws NdMetaphorModelException
		 */
		protected NdRangeTableCellRenderingInfo loadCellRenderingInfo(
				NdDecTableCellCoordinates coords)
				throws NdMetaphorModelException {
			// Column 1 is served locally only while the description column is on. Otherwise every
			// column, including 1, reads the row's info from the range table model.
			if (NdRangeTableInstanceModel.this.internalDescriptionColumn)
				if (coords.getColumn() == 1)
					return NdRangeTableInstanceModel.this
							.cellRenderingInfo(coords.getRow());
			return rangeTableModel.getRenderingInfo(coords.getRow());
		}

		/**
		 * Returns info for editing the value of the cell at the given
		 * coordinates.
		 * 
		 * @param coords
		 * @return
		 * @throws NdMetaphorModelException
		 */
		protected NdRangeTableCellEditingInfo loadCellEditingInfo(
				NdDecTableCellCoordinates coords)
				throws NdMetaphorModelException {
			// Same column rule as for rendering info.
			if (NdRangeTableInstanceModel.this.internalDescriptionColumn)
				if (coords.getColumn() == 1)
					return NdRangeTableInstanceModel.this
							.cellEditingInfo(coords.getRow());
			return rangeTableModel.getEditingInfo(coords.getRow());
		}

		/**
		 * Returns this cell's format templates.
		 * 
		 * @param coords
		 * @return
		 * @throws NdMetaphorModelException
		 */
		protected NdRangeTableCellTemplatesInfo loadCellTemplatesInfo(
				NdDecTableCellCoordinates coords)
				throws NdMetaphorModelException {
			if (NdRangeTableInstanceModel.this.internalDescriptionColumn)
				if (coords.getColumn() == 1) {
					// All description cells share this one templates object.
					return NdRangeTableInstanceModel.this.templatesInfo;
				}
			return rangeTableModel.getFormatTemplatesInfo(coords.getRow());
		}

		/**
		 * Overrides the base class to remove the restriction on the row, column
		 * sizes.
		 * 
		 * @param coords
		 * @throws NdMetaphorModelException
		 */
		protected void validateCellCoordinates(NdDecTableCellCoordinates coords)
				throws NdMetaphorModelException {
			// cell coordinates are always OK.
		}

		/**
		 * @param coords
		 * @return
		 * @throws NdMetaphorModelException
		 */
		protected NdDecTableCellInfo loadCellInfo(
				NdDecTableCellCoordinates coords)
				throws NdMetaphorModelException {
			// The three loads run in this order. If one throws, the exception is stored on the
			// cell info and the later parts stay unset, so callers must check the exception
			// instead of catching it.
			NdDecTableMutableCellInfo cellInfo = new NdDecTableMutableCellInfo();
			try {
				cellInfo.setRenderingInfo(loadCellRenderingInfo(coords));
				cellInfo.setEditingInfo(loadCellEditingInfo(coords));
				cellInfo.setTemplatesInfo(loadCellTemplatesInfo(coords));
			} catch (NdMetaphorModelException ex) {
				cellInfo.setException(ex);
			}
			return cellInfo;
		}

		protected NdDecTableInfo loadTableInfo() throws NdMetaphorModelException {
			return NdRangeTableInstanceModel.tableInfo;
		}

		protected NdDecTableOptionalAxesInfo loadOptionalAxesInfo()
				throws NdMetaphorModelException {
			return NdRangeTableInstanceModel.optionalAxesInfo;
		}
	}

	public NdDecTableCellInfo[] getCellsInfo(int firstRow, int firstColumn,
			int rowCount, int columnCount) {
		return this.cellProvider.getCellInfos(firstRow, firstColumn, rowCount,
				columnCount);
	}

	public NdDecTableCellInfo getCellInfo(int row, int column) {
		return this.cellProvider.getCellInfo(row, column);
	}

	public NdDecTableInfo getTableInfo() {
		return this.cellProvider.getTableInfo();
	}

	public NdDecTableOptionalAxesInfo getOptionalAxesInfo() {
		return this.cellProvider.getOptionalAxesInfo();
	}

	/**
	 * There is only one layout for Range Tables.
	 * 
	 * @return
	 */
	public int getTableLayout() {
		// Must agree with setTableLayout(1) in the static block.
		return 1;
	}

	/**
	 * @param beforeRowIndex
	 * @param label
	 * @throws NdMetaphorModelException
	 */
	public void insertRow(int beforeRowIndex, String label)
			throws NdMetaphorModelException {
		// Unlike insertRow(int), these label overloads insert nothing.
		return; // NOOP - labels are not used in Range Tables.
	}

	/**
	 * @param beforeRowIndex
	 * @param label
	 * @param headerDescription
	 * @param footerDescription
	 * @throws NdMetaphorModelException
	 */
	public void insertRow(int beforeRowIndex, String label,
			String headerDescription, String footerDescription)
			throws NdMetaphorModelException {
		return; // NOOP - labels are not used in Range Tables.
	}

	/**
	 * @param beforeColumnIndex
	 * @param label
	 * @throws NdMetaphorModelException
	 */
	public void insertColumn(int beforeColumnIndex, String label)
			throws NdMetaphorModelException {
		return; // NOOP - labels are not used in Range Tables.
	}

	/**
	 * @param beforeColumnIndex
	 * @param label
	 * @param headerDescription
	 * @param footerDescription
	 * @throws NdMetaphorModelException
	 */
	public void insertColumn(int beforeColumnIndex, String label,
			String headerDescription, String footerDescription)
			throws NdMetaphorModelException {
		return; // NOOP - labels are not used in Range Tables.
	}

	/**
	 * @param beforeColumnIndex
	 * @throws NdMetaphorModelException
	 */
	public void insertColumn(int beforeColumnIndex)
			throws NdMetaphorModelException {
		return; // NOOP - Columns not used in Range Tables.
	}

	/**
	 * @param beginColumnIndex
	 * @param endColumnIndex
	 * @throws NdMetaphorModelException
	 */
	public void deleteColumns(int beginColumnIndex, int endColumnIndex)
			throws NdMetaphorModelException {
		return; // NOOP - Columns not used in Range Tables.
	}

	/**
	 * @param coords
	 * @param fieldIndex
	 * @param valuesIndex
	 * @param isSelected
	 * @throws NdMetaphorModelException
	 */
	public void positionCellValueForValueList(
			NdDecTableCellCoordinates coords, int fieldIndex,
			int valuesIndex, boolean isSelected)
			throws NdMetaphorModelException {
		throw new NdMetaphorModelException("Not Implemented");
	}

	public void deleteCellValueForValueList(NdDecTableCellCoordinates coords,
			int fieldIndex, int valuesIndex) throws NdMetaphorModelException {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/**
	 * We do not implement copy/paste for Range Tables, so return 0 all
	 * the time.
	 * 
	 * @param transferable
	 * @return 0 always as we have no tranferable data
	 */
	public int getTransferableRowCount(Transferable transferable) {
		return 0;
	}

	/**
	 * We do not implement copy/paste for Range Tables, so return 0 all
	 * the time.
	 * 
	 * @param transferable
	 * @return 0 always as we have no transferable data
	 */
	public int getTransferableColumnCount(Transferable transferable) {
		return 0;
	}

	/**
	 * We do not implement copy/paste for Range Tables, so return false
	 * all the time.
	 * 
	 * @param transferable
	 * @param range
	 * @param pasteMode
	 * @return false always as we can't paste into a Range Table cell
	 * @throws NdMetaphorModelException
	 */
	public boolean canPasteCellsFromTransferable(
			Transferable transferable, NdDecTableCellCoordinates range,
			int pasteMode) throws NdMetaphorModelException {
		return false;
	}

	/**
	 * We do not implement copy/paste for Range Tables, so return
	 * null all the time.
	 * 
	 * @param cells
	 * @return null always as we can't copy anything from a Range Table
	 *         cell
	 * @throws NdMetaphorModelException
	 */
	public Transferable copyCellsToTransferable(NdDecTableCellRange cells)
			throws NdMetaphorModelException {
		return null;
	}

	/**
	 * We do not implement copy/paste for Range Tables, so return null
	 * all the time.
	 * 
	 * @param cells
	 * @return null always as we can't cut anything from a Range Table
	 *         cell
	 */
	public Transferable cutCellsToTransferable(NdDecTableCellRange cells) {
		return null;
	}

	/**
	 * We do not implement copy/paste for Range Tables, so return false
	 * all the time.
	 * 
	 * @param transferable
	 * @param range
	 * @param pasteMode
	 * @return false always as we can't paste into a Range Table cell
	 * @throws NdMetaphorModelException
	 */
	public boolean pasteCellsFromTransferable(Transferable transferable,
			NdDecTableCellCoordinates range, int pasteMode)
			throws NdMetaphorModelException {
		return false;
	}

	/**
	 * Return an empty string always.
	 * 
	 * @return an empty string always
	 */
	public String getMetaphorName() {
		return "";
	}

	/**
	 * Does nothing.
	 * 
	 * @param title
	 */
	public void setMetaphorName(String title) {
	}

	// ***** Rendering Info helpers ****

	private NdRangeTableCellRenderingInfo cellRenderingInfo(int row) {
		// Growing to row + 1 guarantees that index row exists. A negative row still throws
		// ArrayIndexOutOfBoundsException on the next line.
		renderingInfos = growArray(renderingInfos, row + 1);
		// Only this method writes renderingInfos, so every non-null slot is a
		// DescriptionRenderingInfo and the cast holds.
		DescriptionRenderingInfo cellRenderingInfo = (DescriptionRenderingInfo) renderingInfos[row];
		if (cellRenderingInfo == null) {
			cellRenderingInfo = new DescriptionRenderingInfo();
			renderingInfos[row] = cellRenderingInfo;
		}
		// The cached object is reused, so its value is refreshed from the model on every call. A
		// caller holding an earlier result sees that result change.
		cellRenderingInfo.setValue(this.rangeTableModel.getDescription(row));
		return cellRenderingInfo;
	}

	/**
	 * Rendering info for a cell of the description column.
	 * 
	 */
	private static class DescriptionRenderingInfo extends
			NdRangeTableCellRenderingInfo {
		DescriptionRenderingInfo() {
			// These fixed values describe an editable, non-optional, non-label cell that shows one
			// value.
			role = 0;
			this.isEmpty = false;
			this.isLabel = false;
			this.headerOrientation = 0;
			this.isEditable = true;
			this.isRowOptional = false;
			this.isColumnOptional = false;
			this.exception = null;
			// The {0} pattern shows values[0], which setValue replaces.
			renderingDescription = "{0}";
			values = new String[] { "" };
		}

		void setValue(String buf) {
			values[0] = buf;
		}
	}

	private NdRangeTableCellEditingInfo cellEditingInfo(int row) {
		editingInfos = growArray(editingInfos, row + 1);
		// Unlike rendering info, editing info is never refreshed. The object made for a row is
		// returned unchanged on every later call.
		TextInputEditingInfo cellEditingInfo = (TextInputEditingInfo) editingInfos[row];
		if (cellEditingInfo == null) {
			cellEditingInfo = new TextInputEditingInfo(row);
			editingInfos[row] = cellEditingInfo;
		}
		return cellEditingInfo;
	}

	/**
	 * Copy the given array (even if it is null) into a new array, grown in
	 * steps of GROWTH_STEP, that is bigger than the given size. Returns the
	 * given array if it is already big enough.
	 * 
	 * @param ar
	 * @param size
	 * @return new array
	 */
	private Object[] growArray(Object[] ar, int size) {
		int prev = 0;
		if (ar != null) {
			prev = ar.length;
		}
		int newSize;
		// Steps up from the current length in units of GROWTH_STEP until the length exceeds size,
		// so any grown array is strictly larger than size. Null with size 1 gives 20, and length
		// 20 with size 20 gives 40. Length 20 with size 5 returns the same array. Null is never
		// returned, since even size 0 gives 20.
		for (newSize = prev; newSize <= size; newSize += GROWTH_STEP)
			;
		if (newSize > prev) {
			Object[] tmp = new Object[newSize];
			if (ar != null) {
				// Existing entries keep their row positions, and the new slots are null.
				System.arraycopy(ar, 0, tmp, 0, prev);
			}
			return tmp;
		} else {
			return ar;
		}
	}

	/**
	 * A single cell that allows for user input. Part of the Cell editing info
	 * for a single cell.
	 * 
	 */
	private static class TextInputEditingInfo extends
			NdRangeTableCellEditingInfo {
		TextInputEditingInfo(int row) {
			// A single allowed-value field with an empty default.
			allowedValues = new String[][] { { "" } };
			exception = null;
			// The id carries the row fixed at creation; for row 3 it reads N3:1:0.
			editingDescription = "<input id=N" + row + ":1:0 type=\"text\">";
		}
	}

	/**
	 * Returns <code>null</code> as we don't have add-in/instantiation
	 * links to these guys.
	 * 
	 * @param coords
	 * @return
	 */
	public NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(
			NdDecTableCellCoordinates coords) {
		return null;
	}

	/**
	 * Return <code>null</code> as we don't have a format link in Range Tables.
	 */
	public String[][] getFilterParamsForLinkedMetaphor(
			NdDecTableCellCoordinates coordinates, int nameValueIndex) {
		return null;
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param coordinates
	 *            coordinates of the dec table cell
	 */
	public String getDatatypeofColumn(NdDecTableCellCoordinates coordinates) {
		// This compiles without a throws clause only because NdMetaphorModelException is
		// unchecked. Callers of these methods get it at run time without being forced to catch it.
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param coordinates
	 *            coordinates of the dec table cell
	 */
	public String getCellDataType(NdDecTableCellCoordinates coordinates) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param coordinates
	 *            coordinates of the dec table cell
	 */
	public String getColumnName(NdDecTableCellCoordinates coordinates) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public String getInstanceReference() {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public NdCustomTableFilterInfo getCustomTableFilterInstanceInSession() {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public String setCustomTableFilterInstanceInSession(String Instance) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public void startEditing() {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public void stopEditing() {
	
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param columnCondition
	 */
	public NdDecisionMetaphorCellGroupDescriptor[] getConditionDescriptors(
			int columnCondition) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public NdDecisionMetaphorCellGroupDescriptor[] getActionDescriptors() {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param columnCondition
	 */
	public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups(
			int columnCondition) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableActionCellGroups() {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param groupId
	 * @param ruleId
	 * @param groupType
	 */
	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(
			String groupId, String ruleId, String groupType) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param ruleId
	 */
	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedConditions(
			int ruleId) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 */
	public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedActions() {
		throw new NdMetaphorModelException("Not Implemented");
	}

	/*
	 * This is to distinguish between editable and non editable headers
	 * 
	 */
	public boolean isDynamicMetaphorEnabled() {
		return false;
	}

	/***************************************************************************
	 * Not implemented for Range Tables.
	 * 
	 * @param coordinates
	 * @param headerValue
	 */
	public void updateHeader(NdDecTableCellCoordinates coordinates,
			String headerValue) {
		throw new NdMetaphorModelException("Not Implemented");
	}

	public NdMetaphorRuleInformation getRuleInformation(
			NdDecTableCellCoordinates cellCoordinates)
			throws NdMetaphorModelException {
		throw new NdMetaphorModelException("Not Implemented");
	}

	public void updateRuleId(NdDecTableCellCoordinates cellCoordinates,
			String ruleId) throws NdMetaphorModelException {
		throw new NdMetaphorModelException("Not Implemented");
	}
}
