package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

import java.text.MessageFormat;

/**
 * A specialization for "as-is" formatting. Source of truth here is Decision
 * Table model, and import/export views try and reflect that.
 *
 */
public class NdDecTableExImAsIsFormatter extends NdDecTableExImFormatter {
	/**
	 * @param aModel
	 */
	public NdDecTableExImAsIsFormatter(NdDecTableModel aModel) {
		super();
		setModel(aModel);
		setFormatterType(NdDecTableExImConstants.EXIM_FORMAT_TYPE_DEFAULT);
	}

	/**
	 * Export the Decision Table Model's instance into an equivalent 2D array
	 * of cell values. Empty cells are exported as empty strings, label cells
	 * as their label, and value cells as their rendering description
	 * formatted with their values.
	 * 
	 * @return the corresponding 2D array
	 */
	@Override
    public Object[][] exportFromDecTable()
		throws NdDecTableExImExportException
	{
		// The array size comes from the model's row and column counts. Every element that gets
		// filled is a CellValue that keeps its cell info.
		Object[][] exportArray = new CellValue[getModel().getRowCount()][getModel().getColumnCount()];
		try {
			// One formatter is reused for all cells. applyPattern replaces the pattern for each
			// cell.
			MessageFormat messageFormat = new MessageFormat("");
			for (int row = 0; row < getModel().getRowCount(); row++) {
				for (int col = 0; col < getModel().getColumnCount(); col++) {
					NdDecTableCellInfo cellInfo = getModel().getCellInfo(row, col);
					NdRangeTableCellRenderingInfo renderingInfo = cellInfo.getRenderingInfo();
					String renderingString = renderingInfo.getRenderingDescription();
					String value = "";
                    String label = renderingInfo.getLabel();
					if (renderingString != null) {
						// List values are each followed by a newline, so ["a","b"] becomes
						// "a\nb\n". A null list gives "".
						if (renderingInfo.isInstantiationList()) {
							String[] listVals = renderingInfo.getValues();
							for (int i = 0; listVals != null && i < listVals.length; i++) {
								value = value + listVals[i] + "\n";
							}
						} else {
							// The rendering description is stored HTML-escaped. It is unescaped so
							// it can serve as a MessageFormat pattern whose {0}, {1}... are
							// replaced by the cell values.
							String regex = unescapeHtml(renderingString);
							String[] items = renderingInfo.getValues();
							messageFormat.applyPattern(regex);
							value = messageFormat.format(items);
						}
					}
                    // Empty cells export "" even if a value was formatted above. Label cells
                    // export their label instead of the value.
                    if (renderingInfo.isEmpty()) {
                        exportArray[row][col] = new CellValue(cellInfo, "");
                    }
					else if (renderingInfo.isLabel()) {
                        exportArray[row][col] = new CellValue(cellInfo, label);
                    }
                    else {
						// Roles 0 and 1 both export the formatted value.
						switch (renderingInfo.getRole()) {
						case 0: {
                            exportArray[row][col] = new CellValue(cellInfo, value);
                            continue;
                        }
						case 1: {
							exportArray[row][col] = new CellValue(cellInfo, value);
							continue;
						}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is reported as an export exception whose text is the localized prefix
			// plus the cause's message.
			throw new NdDecTableExImExportException(NdStrings.getString("ExportErrorOccurred") + e.getMessage());
		}

		return exportArray;
	}

    /**
	 * Given a 2D String array in the as-is format layout, import it
	 * into the target decision table, with rollback if rollback is enabled.
	 * 
	 * @param anArray,
	 *            a 2D String array, representing the Decision Table Model's
	 *            instance
	 * @throws NdDecTableExImImportException
	 */
	@Override
    public void importToDecTable(String[][] anArray) throws NdDecTableExImImportException {
		// With rollback enabled, the import goes through importDTWithRollback instead of writing
		// the array directly.
		if (isRollbackEnabled()) {
			importDTWithRollback(anArray);
		} else {
			_import2DArrayToDecTable(anArray);
		}
	}

}
