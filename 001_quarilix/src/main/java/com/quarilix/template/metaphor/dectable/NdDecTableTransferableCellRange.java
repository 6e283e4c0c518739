package com.quarilix.template.metaphor.dectable;

import com.quarilix.util.NdItem;

/**
 * An object which identifies a single cell range that may be moved, copied, or deleted
 * between decision tables.
 * <p>
 * Each instance also has an associated name.
 */
public class NdDecTableTransferableCellRange implements NdItem {

	private NdDecTableCellRange cellRange;
	private int[] axisTypes;
	private String itemName;
	
	/**
	 * Constructor.
	 * @param cellRange	 A valid NdDecTableCellRange instance.
	 * @param axisTypes	 The types of each column or row of the range.
	 * @param itemName	 The name of the item.
	 */
	public NdDecTableTransferableCellRange(
		NdDecTableCellRange cellRange,
		int[] axisTypes, String itemName) {
			
		// The range and axis array are stored as given, not copied. The same array is returned by
		// getAxisTypes, so changes made through either side are shared.
		this.cellRange = cellRange;
		this.axisTypes = axisTypes;
		this.itemName = itemName;
	}
	
	/**
	 * Creates a clone of this instance. The name of the clone is identical
	 * to the original.
	 */
	public Object clone() {
		// The copy is deep: a new range and a new axis array, so editing the clone leaves this
		// instance untouched. A null axis array stays null.
		NdDecTableCellRange cellRangeClone = new NdDecTableCellRange(
			cellRange.getOrigin(), cellRange.getXExtent(),
			cellRange.getYExtent(), cellRange.getType());
		
		int[] axisTypesClone;
		if (axisTypes != null) {
			axisTypesClone = new int[axisTypes.length];
			System.arraycopy(axisTypes, 0, axisTypesClone, 0, axisTypes.length);
		} else {
			axisTypesClone = null;
		}
		
		return new NdDecTableTransferableCellRange(cellRangeClone, axisTypesClone,
			itemName);
	}
	
	/**
	 * Identifies the name of this item.
	 */
	public String getItemName() {
		return itemName;
	}
	
	/**
	 * Obtains the axis types for the underlying cell range.
	 */
	public int[] getAxisTypes() {
		return axisTypes;
	}
	
	/**
	 * Obtains the contained cell range.
	 */
	public NdDecTableCellRange getCellRange() {
		return cellRange;
	}
	
	/**
	 * Obtains the number of rows or columns in this range, depending on the
	 * underlying range type.
	 */
	public int getRowOrColumnCount() {
		// Type 0 counts along Y. A type 0 range with X extent 3 and Y extent 5 gives 5 here and 3
		// from getCellCountInRowOrColumn; any other type swaps them.
		return (cellRange.getType() == 0
			? cellRange.getYExtent() : cellRange.getXExtent());
	}
	
	/**
	 * Obtains the number of cells in each row or column, depending on the
	 * underlying range type.
	 */
	public int getCellCountInRowOrColumn() {
		return (cellRange.getType() == 0
			? cellRange.getXExtent(): cellRange.getYExtent());
	}
}
