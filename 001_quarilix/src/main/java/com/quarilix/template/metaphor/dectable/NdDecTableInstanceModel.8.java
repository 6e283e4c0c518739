package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.CasesCellInfo;
import com.quarilix.template.metaphor.CasesCellUtils;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdItem;
import com.quarilix.util.NdItemSelection;

import java.awt.datatransfer.Transferable;
import java.util.Vector;

// Decision table model backed by a metaphor instance.

public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel {

	// While set, no cells can be pasted.
	private boolean frozen;

	// Cell groups of the row headers, the column headers and the actions.
	private Vector rowGroups;
	private Vector columnGroups;
	private Vector actionGroups;
	private DecTableErrors errorReporter;

	// Description of one table cell: its cell group, whether it is a label, and its position in the instance.
	static class CellInfo {
		public NdDecisionMetaphorCellGroupDescriptor cellGroup;
		public boolean isLabel;
		public int ruleIndex;
		public int cellIndex;
		public int column;
	}

	public void deleteRows(int row, int cnt) throws NdMetaphorModelException {
		NdBaseObject.advAssert(cnt > 0);
		// Rows are removed from the last to the first so that each removal leaves the indices of
		// the rows still to be removed unchanged.
		for (int r = row + cnt - 1; r >= row; r--)
			deleteRow(r);
		// The refresh runs once after all removals, not once per row.
		refreshOrDefer();
	}

	private void removeSlot(int slotIndex) throws NdMetaphorModelException {
		// The header width addresses the first cell of the slot; headCols is then reused for a
		// different count.
		int headCols = rowGroups.size();

		NdDecisionMetaphorCellGroupDescriptor cg = lookupCellInfo(new NdDecTableCellCoordinates(headCols, slotIndex)).cellGroup;
		if (cg == null) return;
		String displayName = describeDescriptor(cg);
		if (!cg.isMandatory())
			errorReporter.throwCannotDeleteFixedCellGroup(displayName);
		int cellRow = cg.getDepth();
		boolean isLabel = (cellRow == 0);
		headCols = columnGroups.size();
		// A label slot index is already an action index; other slots are shifted by the number of
		// column groups.
		int actionIndex = (isLabel ? slotIndex : slotIndex - headCols);
		// In a cross table the cell elements also begin after the row header groups.
		if (isCrossLayout())
			removeCellElements(cellRow, actionIndex + rowGroups.size());
		else
			removeCellElements(cellRow, actionIndex);
		if (isLabel)
			columnGroups.removeElementAt(actionIndex);
		else
			actionGroups.removeElementAt(actionIndex);

	}

	private void deleteColumnAt(int index) throws NdMetaphorModelException {
		int numColumns = getColumnCount();
		if (index >= numColumns)
			errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, index));

		if (isColumnLayout()) {
			// The last remaining column of a column table is never removed.
			if (numColumns > 1)
				removeSlot(index);
		}
		else
			if (isRowLayout()) {
				if (index == 0)
					errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, index)); // the first column cannot be deleted
				// Column 0 of a row table is the header column, so column n holds case n - 1.
				removeCase(index - 1);
			}
			else
				if (isCrossLayout()) {
					// Remove slot in a cross table
					int colGroupCnt = columnGroups.size();
					if (index < colGroupCnt) {
						// The last column group of a cross table is never removed.
						if (colGroupCnt > 1)
							removeSlot(index);
					}
					else
						// Remove cases in a cross table
						{
						// A cross table keeps at least one row condition value, so removing its
						// last case column is rejected.
						if (getRowCondValueCount() == 1)
							errorReporter.throwInvalidCellCoordinates(new NdDecTableCellCoordinates(0, index));
						else {
							// Remove the cases of every condition value in this column
							int cValueCnt = getConditionValueCount();
							for (int cv = 0; cv < cValueCnt; cv++)
								removeCase(getConditionInstanceIndex(index, cv) - cv); // earlier removals shift the indices
							// Every condition value lost one case, so the table now has one row
							// condition value fewer.
							setRowCondValueCount(getRowCondValueCount() - 1);
						}
					}
				}
				else
					errorReporter.throwInvalidLayout();

	}

	public void deleteColumns(int column, int cnt) throws NdMetaphorModelException {
		NdBaseObject.advAssert(cnt > 0);
		// Columns are removed from the last to the first for the same reason as in deleteRows.
		for (int col = column + cnt - 1; col >= column; col--)
			deleteColumnAt(col);
		refreshOrDefer();
	}

	public void deleteActionInCells(int actionIndex) throws NdMetaphorModelException {
		if (!isCrossLayout())
			errorReporter.throwInvalidLayout();

		int curActionCnt = getActionCountInCell();
		if (actionIndex >= curActionCnt)
			errorReporter.throwInvalidActionIndex(actionIndex);

		int headCols = rowGroups.size();

		// The action cells sit in the first column after the column groups, one row below the row
		// header groups.
		int actionCol = columnGroups.size(); // we are on action column
		NdDecTableCellCoordinates cc = new NdDecTableCellCoordinates(headCols + 1, actionCol, actionIndex);
		CellInfo ci = lookupCellInfo(cc);
		if (ci.cellGroup == null)
			errorReporter.throwInvalidCellCoordinates(cc);
		if (!ci.cellGroup.isMandatory())
			errorReporter.throwCannotDeleteFixedCellGroup(describeDescriptor(ci.cellGroup));

		// Action cells lie at depth 1; the matching action group goes too, so both stay aligned.
		removeCellElements(1, actionIndex);
		actionGroups.removeElementAt(actionIndex);
	}

	// Instances inside of a cell, stored in an auxiliary structure
	private class CellInstanceList {

		private Vector instances = new Vector();

		public CellInstanceList() {
		}

		public void addInstance(NdStructuredInstance inst) {
			instances.addElement(inst);
		}

		public NdStructuredInstance getInstance(int index) {
			return (NdStructuredInstance) instances.elementAt(index);
		}

		public int getInstanceCount() {
			return instances.size();
		}

		/**
		 * Each instance is cloned, so a pasted copy never shares instances with the list it came
		 * from.
		 */
		public Object clone() {
			CellInstanceList cil = new CellInstanceList();
			cil.instances = new Vector(instances.size());
			for (int i = 0; i < instances.size(); i++)
				cil.instances.addElement(((NdStructuredInstance) instances.elementAt(i)).clone());
			return cil;
		}
	}

	// Transferable cell range that also carries the copied cell instances, the rule ids of the copied
	// rows or columns and an enclosing metaphor cell.

	private class CellRangeTransferable extends NdDecTableTransferableCellRange {

		private CellInstanceList[] cellInstances;
		private String[] ruleIds;
		private CasesCellInfo metaphor;

		public CellRangeTransferable(NdDecTableCellRange rng,
			CellInstanceList[] cellInstances,
			int[] axisTypes,
			String text
		) {
			super(rng, axisTypes, text);
			this.cellInstances = cellInstances;
		}

		private void setMetaphor(CasesCellInfo metaInfo) {
			this.metaphor = metaInfo;
		}

		private CasesCellInfo getMetaphor() {
			return metaphor;
		}

		public String[] getRuleIds() {
			return ruleIds;
		}

		public void setRuleIds(String[] ruleIds) {
			this.ruleIds = ruleIds;
		}

		public Object clone() {
			// The superclass clone leaves the cell instances shared; they are replaced by deep
			// copies below, while rule ids and the metaphor cell stay shared.
			CellRangeTransferable crt = (CellRangeTransferable) super.clone();
			CellInstanceList[] cilArray = new CellInstanceList[cellInstances.length];
			for (int i = 0; i < cilArray.length; i++)
				cilArray[i] = (CellInstanceList) cellInstances[i].clone();
			crt.cellInstances = cilArray;
			return crt;
		}

		public CellInstanceList[] getCellInstances() {
			return cellInstances;
		}

		public CellInstanceList[] getLineInstances(int line) {
			int colCnt = getCellCountInRowOrColumn();
			CellInstanceList[] linArray = new CellInstanceList[colCnt];
			NdDecTableCellRange rng = getCellRange();

			// Cell instances are stored line after line; a row range holds colCnt cells per line.
			if (rng.getType() == 0) {
				// Copy one group of row cells
				int index = line * colCnt;
				for (int i = 0; i < colCnt; i++) {
					linArray[i] = cellInstances[index + i];
				}
			}
			else {
				// Copy one group of column cells
				int stride = rng.getXExtent();
				for (int i = 0; i < colCnt; i++) {
					linArray[i] = cellInstances[line + i * stride];
				}
			}
			return linArray;
		}

		public CellInstanceList getFirstFilledCell(int line) {
			// Find the first non-empty cell in a line
			int colCnt = getCellCountInRowOrColumn();

			int base = line * colCnt;
			for (int i = 0; i < colCnt; i++) {
				int index = base + i;
				CellInstanceList cil = cellInstances[index];
				if (cil.getInstanceCount() > 0) return cil;
			}
			return null;
		}

	}

	private CellRangeTransferable getCellRangeTransferable(Transferable trans) {
		if (trans instanceof NdItemSelection) {
			NdItem item = ((NdItemSelection) trans).getItem();
			if (item instanceof CellRangeTransferable)
				return (CellRangeTransferable) item;
		}
		return null;
	}

	public int getTransferableRowCount(Transferable trans) {
		CellRangeTransferable range = getCellRangeTransferable(trans);
		if (range != null) {
			NdDecTableCellRange nrng = range.getCellRange();
			// Only a row range reports rows; any other content gives 0.
			if (nrng.getType() == 0)
				return nrng.getYExtent();
		}
		return 0;
	}

	public int getTransferableColumnCount(Transferable trans) {
		CellRangeTransferable range = getCellRangeTransferable(trans);
		if (range != null) {
			NdDecTableCellRange nrng = range.getCellRange();
			if (nrng.getType() == 1)
				return nrng.getXExtent();
		}
		return 0;
	}

	private boolean matchesBinding(NdInstantiationElement cellInstance, NdDecTableCellCoordinates cc)
	throws NdMetaphorModelException {
		NdPromProject prom = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
		// The project lock is released in the finally block on every path, including the error
		// path.
		prom.acquireLock();
		try {
			NdInstantiationElement bindingParam = cellInstance.safeLookup("binding");
			if (!bindingParam.isList())
				errorReporter.throwInvalidBinding(bindingParam.getPath());
			NdInstantiationList bindingList = (NdInstantiationList) bindingParam;
			String cellBinding = getFirstElementReference(bindingList);
			CellInfo ci = lookupCellInfo(cc);
			if (ci.isLabel || ci.cellGroup == null)
				return false; // Can't paste. A rule is not specified.
			// Get the cell binding
			NdInstantiationElement cellBindingParam = getBindingList(ci.ruleIndex, ci.cellGroup.getDepth(), ci.cellIndex);
			if (cellBindingParam == null || !cellBindingParam.isList())
				return false;
			String curCellBinding = getFirstElementReference(((NdInstantiationList) cellBindingParam));
			// A match on the first binding reference of the current cell is enough; otherwise any
			// binding allowed at the target matches.
			if (cellBinding != null && curCellBinding != null && cellBinding.equals(curCellBinding))
				return true;
			String[] bindings = getBindings(cc);
			for (int i = 0; i < bindings.length; i++) {
				if (cellBinding != null && cellBinding.equals(bindings[i]))
					return true;
			}
			return false;
		}
		catch (NdInvalidPathRuntimeException pathError) {
			// The cannot-paste error is raised while the lock is still held; the finally block
			// releases it.
			errorReporter.throwCannotPasteCell(cc);
		}
		finally {
			prom.releaseLock();
		}
		return false;
	}

	private boolean allInstancesMatch(CellInstanceList cil, NdDecTableCellCoordinates pos, boolean setVal)
	throws NdMetaphorModelException {
		int index;
		int cellCnt = cil.getInstanceCount();
		// An empty list fails only when setVal is false; with setVal true it matches, because the
		// loop does not run.
		if (!setVal && cellCnt == 0)
			return false; // Empty cells are not accepted here
		int row = pos.getRow();
		int column = pos.getColumn();
		for (index = 0; index < cellCnt; index++) {
			NdInstantiationElement cellInstance = cil.getInstance(index);
			// The instance index becomes the action index, so instance i is tested against action
			// i of the target cell.
			if (!matchesBinding(cellInstance, new NdDecTableCellCoordinates(row, column, index)))
				return false;
		}
		return true;
	}

	// Tests whether a row (dir 0) or column (dir 1) of the given axis type can be pasted at index
	private boolean matchesAxisType(int index, int dir, int transferableAt, boolean lastRow) {
		boolean canPaste = false;
		// Only axis types 1, 3 and 4 can be pasted; 0, 2, 5 and any other value give false.
		switch (transferableAt) {
			case 1:
				if (dir == 0)
					canPaste = canEditRowHeader(index);
				else
					if (dir == 1)
						canPaste = canEditColumnHeader(index);
				break;
			case 3:
				if (dir == 0) {
					canPaste = canAppendRow(index);
					// With lastRow set, a paste at the last row may also append just after the end
					// of the table.
					if (!canPaste && lastRow && index == getRowCount() - 1)
						// Also test appending right after the last row
						canPaste = canAppendRow(index + 1);
				}
				else
					if (dir == 1) {
						canPaste = canAppendColumn(index);
						if (!canPaste && lastRow && index == getColumnCount() - 1)
							// Also test appending right after the last column
							canPaste = canAppendColumn(index + 1);
					}
				break;
			case 4:
				if (dir == 0)
					canPaste = canInsertRow(index);
				else
					if (dir == 1)
						canPaste = canInsertColumn(index);
				break;
		}
		return canPaste;
	}

	private boolean fitsRange(CellRangeTransferable trans, NdDecTableCellCoordinates pos) {
		NdDecTableCellRange rng = trans.getCellRange();
		int rtyp = rng.getType();
		// A single-cell range is handled by the caller before this test is reached.
		NdBaseObject.advAssert(rtyp != 2);
		int count = -1, direction = -1, startPos = -1;
		if (rtyp == 0) {
			count = rng.getYExtent();
			direction = 0;
			startPos = pos.getRow();
		}
		else {
			count = rng.getXExtent();
			direction = 1;
			startPos = pos.getColumn();
		}
		// Test if rows/columns fit at the target position
		int[] axisTypes = trans.getAxisTypes();
		NdBaseObject.advAssert(axisTypes != null);
		// Every copied axis type is tested at the same target index, startPos.
		for (int i = 0; i < count; i++) {
			if (!matchesAxisType(startPos, direction, axisTypes[i], true))
				return false;
		}
		return true;
	}

	public synchronized boolean canPasteCellsFromTransferable(Transferable trans, NdDecTableCellCoordinates pos, int transferableAt)
	throws NdMetaphorModelException {
		// The checks run from the cheapest to the binding test, which takes the project lock for
		// each instance.
		if (trans == null) return false; // Nothing to paste
		if (frozen) return false;

		CellRangeTransferable rtrans = getCellRangeTransferable(trans);
		if (rtrans == null) return false; // I don't know what to paste..

		CellInstanceList[] cis = rtrans.getCellInstances();
		int cisCount = cis.length;
		if (cisCount == 0) return false; // Nothing to paste anyway

		int rng = rtrans.getCellRange().getType();

		if (rng == 2) {
			if (cisCount > 1) return false; // Only a single cell can be pasted here
			// Test if we can edit the subject
			if (!isCellEditable(pos))
				return false; // We can't edit this cell
			// Make sure pasted binding fits in
			if (!allInstancesMatch(cis[0], pos, false))
				return false; // Bindings don't match the target cell
		}
		else {
			// A row or column range is pasted only where the same kind of transfer is expected.
			if (rng != transferableAt) return false; // Mixed selections are rejected
			// Test fit in range
			if (!fitsRange(rtrans, pos)) return false;
		}
		return true; // Ok to paste
	}

	// Text of an empty or label cell
	private String getCellText(NdDecTableCellCoordinates pos) {
		StringBuffer buf = new StringBuffer();
		if (isCellEmpty(pos)) {
			// An empty cell gives a single space rather than nothing.
			buf.append(" ");
		}
		else {
			if (isCellLabel(pos)) {
				int at = getCellRole(pos);
				int width = 1;
				// For an action label cell the labels of all actions are joined with " | ".
				if (at == 1) {
					// Show the labels of all actions in the cell
					width = getActionCountInCell();
				}
				int row = pos.getRow();
				int col = pos.getColumn();
				for (int actionInd = 0; actionInd < width; actionInd++) {
					buf.append(getCellLabel(new NdDecTableCellCoordinates(row, col, actionInd)));
					if (actionInd < width - 1) buf.append(" | ");
				}
			}
		}
		return buf.toString();
	}

	// Text of the placeholder values of a cell, one group per action
	private String getPlaceholderText(NdDecTableCellCoordinates pos, int width) {
		StringBuffer buf = new StringBuffer();
		int phCnt = getCellPlaceholderCount(pos);

		for (int actionInd = 0; actionInd < width; actionInd++) {
			NdDecTableCellCoordinates actionRef = new NdDecTableCellCoordinates(pos.getRow(), pos.getColumn(), actionInd);
			// With width 1 and placeholder values ["x"] and ["a", "b"], the text is "x, {a, b}";
			// with width > 1 each action's group is wrapped in parentheses.
			if (width > 1) buf.append("(");

			for (int phIndex = 0; phIndex < phCnt; phIndex++) {
				String[] cellValues = getCurrentCellValuesForPlaceholderIndex(actionRef, phIndex);
				int len = cellValues.length;
				// A placeholder with no value adds nothing, but its comma separator is still
				// written.
				if (len > 0) {
					if (len > 1) buf.append("{");
					for (int i = 0; i < len; i++) {
						buf.append(cellValues[i]);
						if (i < len - 1) buf.append(", ");
					}
					if (len > 1) buf.append("}");
				}
				if (phIndex < phCnt - 1) buf.append(", ");
			}
			if (width > 1) buf.append(")");
			if (actionInd < width - 1) buf.append(" | ");
		}
		return buf.toString();
	}

	// Paste axis type of one row (direction 0) or column (direction 1)
	private int getAxisType(int index, int direction) {
		int headLen = rowGroups.size();
		int actionLen = columnGroups.size();
		boolean canRemove = canRemoveGroup(index, direction);

		// Type 5 matches no paste case; it is kept where no other rule applies.
		int aType = 5;

		if (isColumnLayout()) {
			if (direction == 1) {
				if (index < actionLen) {
					aType = canRemove ? 1 :
						0;
				}
				else {
					aType = canRemove ? 3 :
						2;
				}
			}
			else {
				// row axis
				if (index > 0) {
					aType = 4;
				}
			}
		}
		else {
			if (isRowLayout()) {
				if (direction == 0) {
					if (index < headLen)
						aType = canRemove ? 1 :
							0;
					else
						aType = canRemove ? 3 :
							2;
				}
				else {
					// column axis
					if (index > 0) {
						aType = 4;
					}
				}
			}
			else {
				if (isCrossLayout()) {
					if ((direction == 0 &&
							index < headLen) ||
							(direction == 1 &&
							index < actionLen)) {
						aType = canRemove ? 1 :
							0;
					}
					else {
						if ((direction == 0 &&
								index > headLen) ||
								(direction == 1)) {
							aType = 4;
						}
					}
				}
			}
		}
		return aType;
	}

	private int[] getAxisTypes(NdDecTableCellRange selection) {
		int index = -1;
		int direction = -1;
		int count = -1;
		int type = selection.getType();
		if (type == 0) {
			index = selection.getOrigin().getRow();
			direction = 0;
			count = selection.getYExtent();
		}
		else {
			if (type == 1) {
				index = selection.getOrigin().getColumn();
				direction = 1;
				count = selection.getXExtent();
			}
			else
				return null; // Multiple selection. No paste constraint subject
		}

		int[] axisTypes = new int[count];
		int i = 0;
		for (int pos = index; pos < index + count; pos++) {
			axisTypes[i++] = getAxisType(pos, direction);
		}
		return axisTypes;
	}

	public synchronized Transferable copyCellsToTransferable(NdDecTableCellRange selection)
	throws NdMetaphorModelException {
		try {
			boolean isCross = isCrossLayout();
			NdDecTableCellCoordinates[] ccs = selection.getAllCoordinates();
			int cCount = ccs.length;

			CellInstanceList[] setVal = new CellInstanceList[cCount];

			// Copy each cell as a list of instances, possibly empty
			StringBuffer buf = new StringBuffer();
			int ln = -1;
			CasesCellInfo metaphor = null;
			boolean cascadeLoad = false;

			// The selection is expected to hold at least one coordinate.
			ln = ccs[0].getRow(); // Current cell of transfer
			for (int i = 0; i < cCount; i++) {
				setVal[i] = new CellInstanceList();
				NdDecTableCellCoordinates catchUp = ccs[i];
				CellInfo ci = lookupCellInfo(catchUp);
				int count = 1; // As a default, one list at a time

				// Once a label cell has been passed, remember the enclosing metaphor cell of the next cell
				if (selection.getType() != 2) {
					// The enclosing metaphor cell is taken once, from the first cell after a
					// label, and only for row or column selections.
					if (cascadeLoad && isDynamicMetaphorEnabled() && metaphor == null) {
						metaphor =
							CasesCellUtils.getEnclosingCell(getCellInstantiationElement(ccs[i]));
					}
				}

				// Label cells add text but no instances, so their list stays empty.
				if (ci.isLabel || ci.cellGroup == null) {
					// Row or column label; format accordingly
					String cellText = getCellText(ccs[i]);
					buf.append(cellText);
					if (i < cCount - 1) {
						// Advance separators
						if (ln != ccs[i + 1].getRow()) {
							buf.append("\n");
							ln = ccs[i + 1].getRow();
						}
						else
							buf.append("\t");
					}
					cascadeLoad = true; // a label cell enables the metaphor lookup
					continue;
				}
				if (isCross && ci.cellGroup.getDepth() == 1) {
					// A cross-table action cell gets one cloned instance per action group.
					count = actionGroups.size(); // One instance per action
				}
				for (int actionIndex = 0; actionIndex < count; actionIndex++) {
					NdStructuredInstance inst = getCellInstance(ci.ruleIndex, ci.cellGroup.getDepth(), ci.cellIndex);
					setVal[i].addInstance(((NdStructuredInstance) inst.clone()));
				}
				// Add format cell contents
				buf.append(HtmlUtils.formatRenderedValue(getCellInfo(ccs[i].getRow(), ccs[i].getColumn()), ","));
				if (i < cCount - 1) {
					// Advance separators
					if (ln != ccs[i + 1].getRow()) {
						buf.append("\n");
						ln = ccs[i + 1].getRow();
					}
					else
						buf.append("\t");
				}
			}
			CellRangeTransferable cellRangeTrans = new CellRangeTransferable(selection, setVal, getAxisTypes(selection), buf.toString());
			cellRangeTrans.setRuleIds(collectRuleIds(selection));
			cellRangeTrans.setMetaphor(metaphor);
			return new NdItemSelection(cellRangeTrans);
		}
		catch (NdInvalidPathRuntimeException pathError) {
			errorReporter.throwCannotCopyCell(selection);
		}
		return null;
	}

	public synchronized Transferable cutCellsToTransferable(NdDecTableCellRange selection)
	throws NdMetaphorModelException {
		// The content is copied before deletion; a single-cell selection is copied but not
		// removed.
		Transferable trans = copyCellsToTransferable(selection);
		// Now remove items in selection
		int selectionType = selection.getType();
		NdDecTableCellCoordinates origin = selection.getOrigin();
		if (selectionType == 0)
			deleteRows(origin.getRow(), selection.getYExtent());
		else
			if (selectionType == 1)
				deleteColumns(origin.getColumn(), selection.getXExtent());
		return trans;
	}

	// Rule ids of the rows or columns in the range; null for labels
	private String[] collectRuleIds(NdDecTableCellRange rng) {
		// Single-cell ranges give null; within a range, label lines and lines without rule
		// information stay null.
		String[] ruleIds = null;
		if (rng.getType() == 0) {
			ruleIds = new String[rng.getYExtent()];
			for (int i = 0; i < rng.getYExtent(); i++) {
				NdDecTableCellCoordinates nc = new NdDecTableCellCoordinates(rng.getOrigin().getRow() + i, 0);
				CellInfo ci = buildCellInfo(nc.getRow(), nc.getColumn(), nc.getActionIndex());
				if (ci.isLabel)
					ruleIds[i] = null; // Label; no rule id
				else {
					NdMetaphorRuleInformation rule = getRuleInformation(nc);
					if (rule != null)
						ruleIds[i] = rule.getRuleId();
				}
			}
		}
		else {
			// Handle column ordering
			if (rng.getType() == 1) {
				ruleIds = new String[rng.getXExtent()];
				for (int i = 0; i < rng.getXExtent(); i++) {
					NdDecTableCellCoordinates nc = new NdDecTableCellCoordinates(0, rng.getOrigin().getColumn() + i);
					CellInfo ci = buildCellInfo(nc.getRow(), nc.getColumn(), nc.getActionIndex());
					if (ci.isLabel)
						ruleIds[i] = null; // Label; no rule id
					else {
						NdMetaphorRuleInformation rule = getRuleInformation(nc);
						if (rule != null)
							ruleIds[i] = rule.getRuleId();
					}
				}
			}
		}
		return ruleIds;
	}

	private boolean pasteInstances(CellInstanceList cil, NdDecTableCellCoordinates pos)
	throws NdMetaphorModelException {

		try {

			int len = cil.getInstanceCount();

			int row = pos.getRow();
			int column = pos.getColumn();

			// Now paste the new instances into the concrete cells
			Object oldCellInstance = null;

			for (int i = 0; i < len; i++) {
				NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(row, column, i);
				// First remove entries of this slot at this position
				CellInfo ci = lookupCellInfo(coords);
				String cellPath = cellPath(ci.ruleIndex, ci.cellGroup.getDepth(), ci.cellIndex);
				// Remove old value
				getMetaphorInstance().removeElement(cellPath);
				NdInstantiationElement instClone =
					(NdInstantiationElement) (cil.getInstance(i).clone());
				NdInstantiationList cellList = requireCellList(ci.ruleIndex, ci.cellGroup.getDepth());

				cellList.insertElementAt(instClone, ci.cellIndex);
				replicateHeaderCell(coords);
			}

			return true;

		}
		catch (NdInvalidPathRuntimeException pathError) {
			errorReporter.throwCannotPasteCell(pos);
		}
		return false;
	}

}
