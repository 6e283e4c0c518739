package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;

import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONParserConfiguration;

/**
 * Exports and imports a decision table as JSON through one Writer. On import the same writer's
 * text is parsed back, so it must already hold the JSON.
 */
public class NdDecTableExImJSONTarget extends NdDecTableExImTarget {

  private Writer writer;


  public NdDecTableExImJSONTarget(NdDecTableExImConnectionInfo connectionInfo,
                                  NdDecTableExImUserInfo userInfo,
                                  NdDecTableExImFormatInfo formatInfo,
                                  NdDecTableModel decTableModel,
                                  NdDecTableExImStatusHandler statusHandler,
                                  Writer writer) {
    this.connectionInfo = connectionInfo;
    this.userInfo = userInfo;
    this.formatInfo = formatInfo;
    this.decTableModel = decTableModel;
    this.statusHandler = statusHandler;
    this.writer = writer;
  }

  /**
   * export the Decision Table into the Writer in JSON
   */
  public void exportToTarget() {
    // Nothing is rethrown. Formatting errors return before anything is written, and any other
    // failure, including a failed write, is reported at level 2.
    Object[][] decTableData = null;
    try {
      NdDecTableExImFormatter formatter = formatInfo.getFormatter(decTableModel);
      try {
        decTableData = formatter.exportFromDecTable();
      } // try
      catch (NdMetaphorModelException mex) {
        // errors caught during the formatting of the decision table data
        showMessage(mex.getMessage(), 2);
        return;
      }

      // write the JSON data into the writer
      String exportJSONData = toExportJson(decTableData);
      // The whole document is written in one call; this method neither flushes nor closes the
      // writer.
      writer.write(exportJSONData);
    }
    catch (Exception ex) {
      showMessage(ex.getMessage(), 2);
    }
  }

  /**
   * import the Decision Table from the JSON data held by the Writer
   */
  public boolean importFromTarget() {
    // Ends true only when the sanity check passed and the formatter import finished without an
    // exception.
    boolean isImportSuccess = false;
    try {
      String[][] importedData = null;
      // read the data from the JSON text of the writer
      importedData = readImportTable();

      // perform sanity checks
      importSanityCheck(importedData);

      // importSanityCheck reports through _sanityCheckResult rather than a return value, so it
      // must run before this test.
      if (_sanityCheckResult == true) {
        isImportSuccess = true;
        // start editing the decTableModel, format it, import to decTableModel
        decTableModel.startEditing();
        NdDecTableExImFormatter formatter = formatInfo.getFormatter(decTableModel);
        formatter.importToDecTable(importedData);
      }
    }
    catch (JSONException jex) {
      isImportSuccess = false;
      // Parse errors, including a cell without "formattedValue", get a fixed localized message
      // instead of the parser's text.
      showMessage(NdStrings.getString("InvalidDecisionTableDataInJSON"), 2);
    }
    catch (Exception ex) {
      isImportSuccess = false;
      showMessage(ex.getMessage(), 2);
    }
    finally {
      // Runs on every path, including those that end before startEditing was reached.
      decTableModel.stopEditing();
    }

    return isImportSuccess;
  }

  /**
   * returns the decision table data to a well formed JSON data
   * @param decData decision table data to be written as JSON
   * @return JSON representation of the decision table characteristics and data
   * @throws JSONException
   */
  private String toExportJson(Object[][] decData) throws JSONException {
    // Every element of decData must be a NdDecTableExImFormatter.CellValue, or the cast throws.
    // Rows may differ in length; each keeps its own length.
    ExportCellInfo[][] exportCellData = new ExportCellInfo[decData.length][];
    for (int i = 0; i < decData.length; i++) {
      exportCellData[i] = new ExportCellInfo[decData[i].length];
      for (int j = 0; j < decData[i].length; j++) {
        NdDecTableExImFormatter.CellValue cv = (NdDecTableExImFormatter.CellValue) decData[i][j];
        NdRangeTableCellRenderingInfo renderInfo = cv.getCellInfo().getRenderingInfo();
        // A label wins over an empty cell. Role 0 gives "condition", role 1 gives "action", and
        // any other role stays "unknown".
        String cellRole = "unknown";
        if (renderInfo.isLabel()) {
          cellRole = "header";
        }
        else if (renderInfo.isEmpty()) {
          cellRole = "empty";
        }
        else {
          switch (renderInfo.getRole()) {
            case 0:
              cellRole = "condition";
              break;
            case 1:
              cellRole = "action";
              break;
          }
        }
        // The data type is looked up by the cell's position in decData, so its rows and columns
        // must match the model's coordinates.
        ExportCellInfo ci = new ExportCellInfo(cv.getValue(),
                                                decTableModel.getCellDataType(new NdDecTableCellCoordinates(i, j)),
                                                cellRole);
        if (cv.getCellInfo().getEditingInfo() != null) {
          String[][] ranges = cv.getCellInfo().getEditingInfo().getAllowedValues();
          ci.setAllowedValues(ranges);
          ci.setValidationInfo(cv.getCellInfo().getEditingInfo().getRangeValidationInfo());
          // The list flag is set only for exactly one range row with at least one value whose
          // rendering description is exactly "{0}".
          if (ranges.length == 1 && ranges[0].length > 0) {
            if (cv.getCellInfo().getRenderingInfo().getRenderingDescription().equals("{0}")) {
              ci.setList(true);
            }
          }
        }
        ci.setHeaderOrientation(cv.getCellInfo().getRenderingInfo().getHeaderOrientation());
        ci.setRole(cv.getCellInfo().getRenderingInfo().getRole());
        ci.setLabel(cv.getCellInfo().getRenderingInfo().isLabel());
        exportCellData[i][j] = ci;
      }
    }
    JSONArray array = null;
    // org.json turns each ExportCellInfo into an object keyed by its public getter names, so
    // renaming a getter renames a JSON key.
    array = new JSONArray(exportCellData);
    JSONObject obj = new JSONObject();
    putJsonSection(obj, "tableInfo", decTableModel.getTableInfo());
    putJsonSection(obj, "userInfo", userInfo);
    putJsonSection(obj, "connectionInfo", connectionInfo);
    putJsonSection(obj, "formatInfo", formatInfo);
    // The output object holds tableInfo, userInfo, connectionInfo, formatInfo, ResultFlag and
    // tableData.
    obj.put("ResultFlag", true);
    obj.put("tableData", array);
    // Pretty-printed with an indent of 4 spaces.
    return (obj.toString(4));
  }

  /**
   * convenience function to convert an Object to JSONObject
   * @param obj target JSONObject
   * @param name name of the object to be inserted into the target JSON object
   * @param value object to be inserted into the target JSON object
   * @throws JSONException
   */
  private void putJsonSection(JSONObject obj, String name, Object value) throws JSONException {
    // With a null value, org.json's put removes the key, so a null section is left out rather than
    // written as JSON null.
    JSONObject newObject = null;
    if (value != null) {
      // Built from the value's public getters.
      newObject = new JSONObject(value);
    }
    obj.put(name, newObject);
  }

  /**
   * read the decision table data from the writer containing json data
   * @return two dimensional array containing the headers and the decision table data
   * @throws JSONException
   */
  private String[][] readImportTable() throws JSONException {
    String[][] importData = null;

    // Depends on a writer whose toString returns the written text, such as a StringWriter.
    String inputStr = writer.toString();
    // The input is either the object that toExportJson writes, whose tableData holds the rows, or
    // a top-level array of rows. Each row is an array of cell objects. The object is read strictly,
    // so text after it (data written behind an export in the same writer) fails instead of being
    // skipped.
    JSONArray readData = inputStr.trim().startsWith("{")
        ? new JSONObject(inputStr, new JSONParserConfiguration().withStrictMode(true)).getJSONArray("tableData")
        : new JSONArray(inputStr);
    importData = new String[readData.length()][];
    for (int i = 0; i < readData.length(); i++) {
      JSONArray row = readData.getJSONArray(i);
      importData[i] = new String[row.length()];
      // read the formatted value of each cell
      for (int j = 0; j < row.length(); j++) {
        JSONObject cell = row.getJSONObject(j);
        // Only the "formattedValue" key is read, and it comes from getFormattedValue. Rows may
        // differ in length.
        importData[i][j] = cell.getString("formattedValue");
      }
    }
    return importData;
  }

  // holds the export information of a single cell
  public class ExportCellInfo {
    private String formattedValue; // formatted value of the cell
    private String dataType;      // dataType supported by the cell
    private String cellType;      // cell type: header, empty, condition, action or unknown

    // additional information
    private String[][] allowedValues;
    private String[] validationInfo;
    private int headerOrientation;
    private int role;
    private boolean label;
    private boolean list;

    public ExportCellInfo(String formattedValue, String dataType, String cellType) {
      this.formattedValue = formattedValue;
      this.dataType = dataType;
      this.cellType = cellType;
      this.list = false;
    }

    public String getFormattedValue() {
      return formattedValue;
    }

    public void setFormattedValue(String formattedValue) {
      this.formattedValue = formattedValue;
    }

    public String getDataType() {
      return dataType;
    }

    public void setDataType(String dataType) {
      this.dataType = dataType;
    }

    public String getCellType() {
      return cellType;
    }

    public void setCellType(String cellType) {
      this.cellType = cellType;
    }

    public String[][] getAllowedValues() {
      return allowedValues;
    }

    public void setAllowedValues(String[][] allowedValues) {
      this.allowedValues = allowedValues;
    }

    public String[] getValidationInfo() {
      return validationInfo;
    }

    public void setValidationInfo(String[] validationInfo) {
      this.validationInfo = validationInfo;
    }

    public int getHeaderOrientation() {
      return headerOrientation;
    }

    public void setHeaderOrientation(int headerOrientation) {
      this.headerOrientation = headerOrientation;
    }

    public int getRole() {
      return role;
    }

    public void setRole(int role) {
      this.role = role;
    }

    public boolean isLabel() {
      return label;
    }

    public void setLabel(boolean label) {
      this.label = label;
    }

    public boolean isList() {
      return list;
    }

    public void setList(boolean list) {
      this.list = list;
    }
  }
}
