package com.quarilix.template.metaphor.dectable;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.repository.NdPromProject;
import java.util.Vector;

public class NdDecTableInstanceModel extends NdMetaphorInstanceModel implements NdDecTableModel, NormalizingDecTableModel {

	/**
	 * List of objects describing groups of elements
	 */
	private Vector rowGroups, columnGroups;

	/**
	 * Reports validation failures by throwing the matching exceptions
	 */
	private DecTableErrors validationFailedException;

	/**
	 * Replicates the header cells of a group along the table.
	 * A direction of 1 works on the row groups, any other value on the column groups;
	 * a direction of 0 resolves instance indexes as actions, any other value as conditions.
	 */
	private void replicateElements(int insIndex, int direction) throws NdMetaphorModelException {
		// Row groups sit in the leading rows and column groups in the leading columns, so each
		// count excludes the header cells themselves.
		int firstElemInsertionIndex, insertionCount, groupCount;

		if (direction == 1) {
			groupCount = rowGroups.size();
			// One further row is also excluded; e.g. 6 rows with 2 row groups give 3 clones per
			// group.
			insertionCount = this.getRowCount() - groupCount - 1;
			firstElemInsertionIndex = 0;
		} else {
			groupCount = columnGroups.size();
			// E.g. 5 columns with 2 column groups give 3 clones per group.
			insertionCount = this.getColumnCount() - groupCount;
			firstElemInsertionIndex = rowGroups.size();
		}
		try {
			NdInstantiationElement[] groupPrototypes = new NdInstantiationElement[groupCount];

			// Prototypes are taken from the first instance index (j = 0) and cloned into every
			// index, including that first one.
			for (int i = firstElemInsertionIndex; i < firstElemInsertionIndex + groupCount; i++) {
				// placeholder found in the first column. now find a corresponding NdInstance
				groupPrototypes[i - firstElemInsertionIndex] =
						safeLookupElement(cellPath(direction == 0 ? getActionInstanceIndex(insIndex, 0) : getConditionInstanceIndex(insIndex, 0), 0, i));
			}
			for (int j = 0; j < insertionCount; j++) {
				for (int i = firstElemInsertionIndex; i < firstElemInsertionIndex + groupCount; i++)
					insertCellClone(groupPrototypes[i - firstElemInsertionIndex], i, direction == 0 ? getActionInstanceIndex(insIndex, j) : getConditionInstanceIndex(insIndex, j));
			}
		} catch (NdInvalidPathRuntimeException e) {
			// A bad cell path becomes a cannot-insert-group error.
			validationFailedException.throwCannotInsertCellGroup();
		}
	}

	/**
	 * In a cross layout, replicates the edited header cell over its row or column group.
	 */
	private void replicateHeaderCell(NdDecTableCellCoordinates cellCoord) throws NdMetaphorModelException {

		if (isCrossLayout()) {

			int row, column, rowW, columnW;
			row = cellCoord.getRow();
			column = cellCoord.getColumn();
			rowW = rowGroups.size();
			columnW = columnGroups.size();

			// Cells in the leading rows belong to the condition header, so they are replicated
			// along their column; cells in the leading columns belong to the action header.
			if (row < rowW) {
				//the edited cell is a condition value placeholder
				replicateElements(column, 1);
			} else {
				if (column < columnW) {
					//the edited cell is an action value placeholder
					replicateElements(row, 0);
				}
			}
		}
	}

	/**
	 * Returns all the data required to determine if the cell value is a list and to assign list values to the cell.
	 * All checks are performed here.
	 *
	 * @return NdInstantiationList|null
	 */
	private NdInstantiationList getCellInstantiationList(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		// Returns null only when the element is not a list; a non-editable cell or unknown
		// placeholder index is reported as an error instead.
		if (!isCellEditable(cellCoord)) {
			validationFailedException.throwInvalidCellCoordinates(cellCoord);
		}

		NdInstantiationElement element = getInstantiationElementForPlaceholderIndex(cellCoord, placeholderIndex);
		if (element == null) {
			validationFailedException.throwInvalidPlaceholderIndex(placeholderIndex);
		}
		if (!element.isList()) {
			return null;
		}
		NdInstantiationList list = (NdInstantiationList) element;

		return list;
	}

	/**
	 * This method tells if a cell attribute belongs to a List.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return ndInsance, for "placeholerIndex", is List
	 */
	public boolean isCellValueListForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		if (list == null) {
			// not a list
			return false;
		}

		// A list counts as a cell value list only if every current element is valued.
		for (int i = 0; i < list.getElementCount(); i++) {
			NdInstantiationElement element = list.getElement(i);
			if (!element.isValued()) {
				validationFailedException.throwElementNotSupported(element);
			}
		}
		return true;
	}

	/**
	 * Tells if the list of a cell attribute has no maximum.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return ndIntance, for "placeholerIndex", has unlimitedMaximum
	 */
	public boolean hasCellUnlimitedMaximumForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		if (list == null) {
			// not a list
			return false;
		}
		return list.hasUnlimitedMaximum();
	}

	/**
	 * Returns the maximum number of values of a cell attribute.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return the maximum of list instance, for "placeholerIndex"
	 */
	public int getCellMaximumForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		// A non-list value is treated as a list of exactly one value, so both minimum and maximum
		// are 1.
		if (list == null) {
			// not a list
			return 1;
		}
		return list.getMaximum();
	}

	/**
	 * Returns the minimum number of values of a cell attribute.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @return the minimum of list instance, for "placeholerIndex".
	 */
	public int getCellMinimumForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex) throws NdMetaphorModelException {

		NdInstantiationList list = getCellInstantiationList(cellCoord, placeholderIndex);
		if (list == null) {
			// not a list
			return 1;
		}
		return list.getMinimum();
	}

	/**
	 * This method sets list values and assigns a value to a cell attribute.
	 *
	 * @param placeholderIndex index of the placeholder value
	 * @param values           new Values assigned to list elements(values)
	 */
	public void setCellValuesForPlaceholderIndex(NdDecTableCellCoordinates cellCoord, int placeholderIndex, String[] values) throws NdMetaphorModelException {

		if (!isCellEditable(cellCoord)) {
			validationFailedException.throwInvalidCellCoordinates(cellCoord);
		}

		NdInstantiationElement element = getInstantiationElementForPlaceholderIndex(cellCoord, placeholderIndex);
		if (element == null) {
			validationFailedException.throwInvalidPlaceholderIndex(placeholderIndex);
		}

		int newValueCount = values.length;
		NdPromProject project = getMetaphorInstance().getProviderContext().getTemplateManager().getProject();
		// The lock is released in the finally block, so it is freed even when validation throws.
		project.acquireLock();
		try {
			if (element.isList()) {
				NdInstantiationList list = (NdInstantiationList) element;

				int oldValueCount = list.getElementCount();
				if (newValueCount < list.getMinimum()) {
					validationFailedException.throwNotEnoughValues(list);
				}
				if (!list.hasUnlimitedMaximum()) {
					if (newValueCount > list.getMaximum()) {
						validationFailedException.throwTooManyValues(list);
					}
				}
				// Selection lists must hold distinct values, so duplicates are rejected before the
				// list is changed.
				if (list.isSelection() && newValueCount > 1) {
					try {
						assertValuesUnique(cellCoord, placeholderIndex, values);
					} catch (NdInstantiationRuntimeException e) {
						validationFailedException.throwInstantiationError(e);
					}
				}

				NdInstantiationElement[] oldValues = list.getElements();
				// Old values are captured before the list is cleared so they can be written back
				// when a new value fails.
				String[] oldCheckedValues = new String[oldValueCount];
				if (oldValues != null) {
					for (int i = 0; i < oldValueCount; i++) {
						oldCheckedValues[i] = ((NdValuedInstance) oldValues[i]).getValue();
					}
				}
				// The list is rebuilt from scratch, one element per value, at paths of the form
				// listPath[i].
				list.removeAll();
				String listPath = list.getPath();
				for (int i = 0; i < newValueCount; i++) {
					StringBuffer sb = new StringBuffer(listPath);
					sb.append('[');
					sb.append(i);
					sb.append(']');
					String elementPath = sb.toString();
					NdInstantiation instantiation = getMetaphorInstance().getInstantiation();
					instantiation.create(elementPath);
					element = instantiation.lookup(elementPath);
					if (!element.isValued()) {
						list.removeAll();
						restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
						validationFailedException.throwElementNotSupported(element);
					}
					NdValuedInstance valuedInstance = (NdValuedInstance) element;
					try {
						// A blank entry is replaced in the caller's array by the default display
						// value, which must then not duplicate another entry.
						if (values[i].trim().length() == 0) {
							values[i] = valuedInstance.getDefaultDisplayValue().toString();
							if (list.isSelection() && values.length > 1) {
								try {
									assertValuesUnique(cellCoord, placeholderIndex, values);
								} catch (NdInstantiationRuntimeException e) {
									list.removeAll();
									restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
									validationFailedException.throwDefaultValuePresentInList(values[i], i + 1);
								}
							}
						}
						valuedInstance.setFromDisplayValue(values[i]);
						if (list.isSelection() && values.length > 1) {
							// The stored display form replaces the entry, so the uniqueness check
							// compares values as they were normalized.
							Object obj = valuedInstance.getDisplayValue();
							values[i] = (obj != null) ? obj.toString() : valuedInstance.getDefaultDisplayValue().toString();
							try {
								assertValueUnique(cellCoord, placeholderIndex, i, values[i]);
							} catch (NdInstantiationRuntimeException e) {
								list.removeAll();
								restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
								validationFailedException.throwDefaultValuePresentInList(values[i], i + 1);
							}
						}
					} catch (NdInstantiationRuntimeException ex) {
						list.removeAll();
						restoreCellValues(cellCoord, placeholderIndex, oldCheckedValues);
						validationFailedException.rethrowInstantiationError(ex);
					}
				}
			} else if (element.isValued()) {
				// A single valued element needs exactly one value.
				if (newValueCount == 0) {
					validationFailedException.throwNotEnoughValues(element);
				}
				if (newValueCount > 1) {
					validationFailedException.throwTooManyValues(element);
				}
				NdValuedInstance valuedInstance = (NdValuedInstance) element;
				try {
					valuedInstance.setFromDisplayValue(values[0]);
				} catch (NdInstantiationRuntimeException ex) {
					validationFailedException.rethrowInstantiationError(ex);
				}
			} else {
				validationFailedException.throwElementNotSupported(element);
			}
		} finally {
			project.releaseLock();
		}
		// Runs only after the lock is released and every value was accepted.
		replicateHeaderCell(cellCoord);
	}

	/**
	 * Restores values that were before Exception has been thrown
	 *
	 * @param values values to restore
	 */
	private void restoreCellValues(NdDecTableCellCoordinates cellCoord, int placeholderIndex, String[] values) {

		// Restoring goes through the full setter again, so the old values are re-validated, the
		// lock is taken again and the header cells are replicated again.
		setCellValuesForPlaceholderIndex(cellCoord, placeholderIndex, values);
	}

}
