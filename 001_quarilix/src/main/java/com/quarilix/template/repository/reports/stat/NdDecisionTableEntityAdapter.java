/*
 * Turns one decision-table ruleset into an HTML table for a static report. initializeEntityAdapter
 * resolves the repository item and ruleset, and _initModel binds a read-only table model to an
 * instantiation element. generateDecisionTableGraph then reads the color options and caches every
 * cell's info in the _cellInfos grid. It writes the header rows and then the body rows. Cell text,
 * background and foreground all come from each cell's rendering info, looked up in that grid.
 * Exceptions are recorded on the report details rather than thrown, so a broken table yields
 * partial or empty HTML.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.NdMetaphorModifiedException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.HtmlUtils;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.util.ResizableArray;

import java.awt.Color;

/**
 * Generates static report content for decision table entities.
 */
public class NdDecisionTableEntityAdapter extends NdRulesetEntityAdapter {

  /**
   * Passed as the list index for cells that are not instantiation lists; getCellText then renders
   * by row index and never reads this value.
   */
  private static final int NO_INDEX = -1;

  private NdPromItem           promItem;
  private NdPromInstance       promInstance;

  private NdDecTableModel      decTableModel;

  /**
   * Row-by-column grid of NdDecTableCellInfo objects, rebuilt by loadCellInfos on each
   * generateDecisionTableGraph call; getCellRenderingInfo reads it, so it must be loaded before
   * any header or row is generated.
   */
  protected ResizableArray    _cellInfos;

  /**
   * These colors are set only by _initOptions, so they stay null until generateDecisionTableGraph
   * has run it.
   */
  private Color                conditionColumnColor;
  private Color                conditionRowColor;
  private Color                actionColor;
  private Color                conditionColumnHeaderColor;
  private Color                conditionRowHeaderColor;
  private Color                actionHeaderColor;
  private Color                cellTextColor;
  private Color                headerTextColor;
  private Color                backgroundColor;

  public NdDecisionTableEntityAdapter( Object prom_entity, NdStaticReportDetails reportDetails ) {
    super( prom_entity, reportDetails );
  }

  // intialization
  protected void initializeEntityAdapter( Object prom_entity ) {
    // The order matters: _initModel needs promItem, and for type code 24 it also needs the entity
    // set on the line below.
    promItem = extractPromItem(prom_entity);
    setEntity(extractRuleset(prom_entity));
    getSubEntities();
    _initModel();
  }


  public void _initModel() {
    // A null promItem or a failed cast ends up in the generic catch and is recorded on the report;
    // an NdMetaphorModifiedException is swallowed without a record, and decTableModel may already
    // be created but left unbound.
    try {
      promInstance = (NdPromInstance)promItem.getItemStorageContent();
      decTableModel = NdDecTableModelFactory.createDecTableModel();
      decTableModel.setReadOnly(true);
      NdInstantiationElement instantiationElement = null;
      // For type code 24 the instantiation element comes from the DynamicNode that holds the
      // ruleset content's container; with any other parent or entity type it stays null and the
      // model is left unbound.
      if (promInstance.getType() == 24) {
        if (getEntity() instanceof NdPromSrlRulesetContent) {
          NdContentContainer contentContainer = ((NdPromSrlRulesetContent)getEntity()).getContentContainer();
          if (contentContainer != null && contentContainer.getParent() != null && contentContainer.getParent() instanceof DynamicNode){
            instantiationElement = ((DynamicNode) contentContainer.getParent()).getInstantiationElement();
          }
        }
      } else {
        // Any other type uses the instance itself as the element the table model is bound to.
        instantiationElement = promInstance;
      }
      if (instantiationElement != null ){
        NdDecTableModelFactory.setDecTableInstance(decTableModel, instantiationElement);
      }
    }catch(NdMetaphorModifiedException e) {
      // ignored
    }
    catch(Exception e) {
      getReportDetails().addException(e);
    }
  }

  public void _initOptions (){
    // Each option is cast to Color and falls back to a fixed default when absent, e.g. condition
    // cells default to (235,235,235), which convertRGBtoHEX turns into #EBEBEB.
    conditionColumnColor = (Color) getReportDetails().getOption("dectable.color.condition.column");
    if (conditionColumnColor == null) {
      conditionColumnColor = new Color(235,235,235);
    }
    conditionRowColor = (Color) getReportDetails().getOption("dectable.color.condition.row");
    if (conditionRowColor == null) {
      conditionRowColor = new Color(235,235,235);
    }
    actionColor = (Color) getReportDetails().getOption("dectable.color.action");
    if (actionColor == null) {
      actionColor = new Color(255,255,255);
    }
    conditionColumnHeaderColor = (Color) getReportDetails().getOption("dectable.color.condition.column.header");
    if (conditionColumnHeaderColor == null) {
      conditionColumnHeaderColor = new Color(133,133,133);
    }
    conditionRowHeaderColor = (Color) getReportDetails().getOption("dectable.color.condition.row.header");
    if (conditionRowHeaderColor == null) {
      conditionRowHeaderColor = new Color(133,133,133);
    }
    actionHeaderColor = (Color) getReportDetails().getOption("dectable.color.action.header");
    if (actionHeaderColor == null) {
      actionHeaderColor = new Color(133,133,133);
    }
    cellTextColor = (Color) getReportDetails().getOption("dectable.color.cell.text");
    if (cellTextColor == null) {
      cellTextColor = Color.black;
    }
    headerTextColor = (Color) getReportDetails().getOption("dectable.color.header.text");
    if (headerTextColor == null) {
      headerTextColor = Color.white;
    }
    backgroundColor = (Color) getReportDetails().getOption("dectable.color.background");
    if (backgroundColor == null) {
      backgroundColor = new Color(217,217,217);
    }
  }

  /**
   * Returns null for anything that is neither an item nor item content, which later makes
   * _initModel fail and record an exception.
   */
  protected NdPromItem extractPromItem( Object prom_entity ) {
    NdPromItem promItem = null;
    if (prom_entity instanceof NdPromItem) {
      promItem = (NdPromItem)prom_entity;
    }
    else if (prom_entity instanceof NdPromItemContent) {
      promItem = ((NdPromItemContent)prom_entity).getItem();
    }
    return promItem;
  }

  protected NdPromSrlRuleset extractRuleset( Object prom_entity ) {
    NdPromSrlRuleset ruleset = null;
    try {
      if (prom_entity instanceof NdPromSrlRuleset) {
        ruleset = (NdPromSrlRuleset)prom_entity;
      }
      else if (prom_entity instanceof NdPromItem) {
        // For an item, its content is cast to an instance whose resolved entity must be a ruleset;
        // a failed cast is recorded and null is returned.
        ruleset = (NdPromSrlRuleset)((NdPromInstance)((NdPromItem)prom_entity).getItemContent()).getResolvedEntity();
      }
    }
    catch (Exception e) {
      getReportDetails().addException(e);
    }
    return ruleset;
  }

  protected String getEntityName() {
    String theName = super.getEntityName();
    // For any type other than 24, the instance's own name replaces the name from the superclass.
    if ((promInstance != null) && (promInstance.getType() != 24)) { // do not use inst name in case of table
      theName = promInstance.getName();
    }
    return theName;
  }

  // start of entity adapter interface ---------------------------------------------------
  public String getType() {
    return "dectable";
  }

  //  start of entity specific methods -------------------------------------------------------
  public NdDecTableModel getDecisonTableModel(){
    return decTableModel;
  }

  public StringBuffer generateDecisionTableGraph(){
    StringBuffer decisionTableInfo = new StringBuffer( 4096 );

    if ( decTableModel != null ){
      // Options are re-read on every call, so changed report options apply to the next generated
      // table.
      _initOptions();
      decisionTableInfo.append("<TABLE BORDER=1px  BORDERCOLOR=#D9D9D9 cellpadding=1 cellspacing=0>");
      // Must run before the header and rows, since both look up cell rendering info in _cellInfos.
      loadCellInfos();
      generateColumnHeader(decisionTableInfo);
      generatedRows(decisionTableInfo);
      decisionTableInfo.append("</TABLE>");
    }
    return decisionTableInfo;
  }

  public void generateColumnHeader(StringBuffer buffer){
    int nHeaderRowCount = decTableModel.getTableInfo().getHeaderRowCount();
    int nUnitedHeaderRow;
    // Layout 2 emits one HTML header row per model header row; layout 1 emits a single row built
    // from row 0's labels; any other layout emits no header.
    if (getTableLayout()==2) {
      for(int i=0;i<nHeaderRowCount;i++){
         nUnitedHeaderRow = i;
         String[] columnLabels = getColumnLabels(nUnitedHeaderRow);
         generateSingleColumnHeader(columnLabels, buffer, nUnitedHeaderRow);
      }
    }else if ( getTableLayout() == 1){
      nUnitedHeaderRow = 0;
      // In layout 1, getColumnLabels ignores its row argument and reads row 0, so the 1 passed by
      // this overload has no effect.
      String[] columnLabels = getColumnLabels();
      generateSingleColumnHeader(columnLabels, buffer, nUnitedHeaderRow);
    }
  }

  public void generateSingleColumnHeader(String[] columnLabels, StringBuffer buffer, int nUnitedHeaderRow){
    // A table with zero columns adds no empty TR pair.
    if (columnLabels.length > 0){
      buffer.append("<TR>");
    }
    for (int i = 0; i < columnLabels.length; i++) {
      // Header colors come from the same model row the labels were taken from.
      NdRangeTableCellRenderingInfo info = getCellRenderingInfo(nUnitedHeaderRow,i);
      Color theBackground = getCellBackground(info);
      String hexBackground = convertRGBtoHEX(theBackground);

      Color theForeground = getCellForeground(info.isLabel());
      String hexForeground = convertRGBtoHEX(theForeground);
      buffer.append("<TH BGCOLOR="+hexBackground+">").append("<Font COLOR="+hexForeground+">");
      if (columnLabels[i] == null){
        buffer.append("");
      }else{
        buffer.append(columnLabels[i]);
      }
      buffer.append("</FONT></TH>");
    }
    if (columnLabels.length > 0){
      buffer.append("</TR>");
    }
  }

  public void generatedRows(StringBuffer buffer){
    int rowCount = decTableModel.getRowCount();
    int colCount = decTableModel.getColumnCount();
    if (rowCount > 0){
      buffer.append("<TBODY>");
    }
    // Body rows start after the header rows, so header rows already emitted by
    // generateColumnHeader are not repeated.
    for (int i = decTableModel.getTableInfo().getHeaderRowCount(); i < rowCount; i++) {
      buffer.append("<TR>");
      for(int j=0;j<colCount;j++){
        String[] valueRow = getCellValues(i,j);
        NdRangeTableCellRenderingInfo info = getCellRenderingInfo(i,j);
        if (valueRow != null){
          // A cell without rendering info gets the plain background and the non-label text color.
          Color theBackground = info != null ? getCellBackground(info) : backgroundColor;
          String hexBackground = convertRGBtoHEX(theBackground);

          Color theForeground = getCellForeground(info != null && info.isLabel());
          String hexForeground = convertRGBtoHEX(theForeground);
          buffer.append("<TD BGCOLOR="+hexBackground+">");
          buffer.append("<Font COLOR="+hexForeground+">");

          // Instantiation lists get a bordered, full-width inner table; every other cell still
          // gets a bare inner table, so each value sits in its own inner row.
          if (info != null && info.isInstantiationList()){
            buffer.append("<TABLE WIDTH=100% BORDER=1px BORDERCOLOR=#666666 cellpadding=0 cellspacing=0>");
          }else{
            buffer.append("<TABLE>");
          }

          for(int k=0;k<valueRow.length;k++){
            buffer.append("<TR>");
            buffer.append("<TD>");
            buffer.append(valueRow[k]);
            buffer.append("</TD>");
            buffer.append("</TR>");
          }
          buffer.append("</TABLE>");
          buffer.append("</FONT></TD>");
        }
      }
      buffer.append("</TR>");
    }
    if (rowCount > 0){
      buffer.append("</TBODY>");
    }
  }

  public String[] getColumnLabels() {
    return getColumnLabels(1);
  }

  public String[] getColumnLabels(int nHeaderRowIndex) {
    int nColCount = decTableModel.getColumnCount();
    String[] labels = new String[nColCount];
    for (int cnt = 0; cnt < nColCount; cnt++){
      if (getTableLayout() == 2){
        // In layout 2 each header cell is rendered like a body cell for the given header row;
        // otherwise the label of row 0 is used.
        labels[cnt] = getRenderingStringValue(nHeaderRowIndex, cnt, getCellRenderingInfo(nHeaderRowIndex, cnt));
      }else{
        labels[cnt] = getCellRenderingInfo(0,cnt).getLabel();
      }
    }

    return labels;
  }

  private void loadCellInfos(){
    _cellInfos = new ResizableArray(decTableModel.getRowCount(),decTableModel.getColumnCount());
    int upperBoundI = _cellInfos.getRowCount();
    int upperBoundJ = _cellInfos.getColumnCount();
    // The flat array is consumed column by column: with 2 rows and 3 columns, cells[0] goes to
    // (0,0), cells[1] to (1,0), cells[2] to (0,1).
    NdDecTableCellInfo[] cells = decTableModel.getCellsInfo(0, upperBoundI, 0, upperBoundJ);
    int nCellIndex = 0;
    for (int j = 0; j < upperBoundJ; j++) {
      for (int i = 0; i < upperBoundI; i++)
        _cellInfos.set(i, j, cells[nCellIndex++]);
    }
  }

  public int getTableLayout() {
    return decTableModel.getTableInfo().getTableLayout();
  }

  /**
   * @param nRowIndex int
   * @param nColIndex int
   * @return the display texts of the cell, one per list entry
   */
  private String[] getCellValues(int nRowIndex, int nColIndex){
    String[] values;
    try{
      NdRangeTableCellRenderingInfo info = getCellRenderingInfo(nRowIndex, nColIndex);
      // For an instantiation list there is one entry per list value, each replaced by the text
      // rendered for its list index i.
      if ( info.isInstantiationList()) {
        values = info.getValues();
        for( int i=0; i<values.length; i++){
          values[i] = getCellText(nRowIndex, nColIndex, i);
        }
      }else{
        // A single-valued cell yields a one-element array; any exception here, such as missing
        // rendering info, yields {""} instead.
        values = new String[]{getCellText(nRowIndex, nColIndex, NO_INDEX)};
      }
    } catch (Exception e){
      values = new String[]{""};
    }
    return values;
  }

  private String getCellText(int nRowIndex, int nColIndex, int nListIndex){
    String text = "";
    try {
      NdRangeTableCellRenderingInfo info = getCellRenderingInfo(nRowIndex, nColIndex);
      boolean isInstanation = false;
      boolean isLabel = false;
      int role = -1;
      // The instanceof test here is only a null check; a null info leaves the text empty.
      if( info instanceof NdRangeTableCellRenderingInfo ){
        NdRangeTableCellRenderingInfo inf = info;
        isInstanation = inf.isInstantiationList();
        isLabel = inf.isLabel();
        role = inf.isEmpty()?-1:inf.getRole();
        if( isInstanation ){
          // For list cells the list index, not the row index, is passed on, and formatDescription
          // uses it to pick the parameter.
          text = getRenderingStringValue(nListIndex, nColIndex, inf);
        }else{
          text = getRenderingStringValue(nRowIndex, nColIndex, inf);
        }
      }else if( info != null){
        text = info.toString();
      }
      int tableLayout = getTableLayout();
      // In layout 2, label cells with role 1 are blanked; all other text has its escaped spaces
      // and brackets restored.
      if( isLabel && role == 1 && tableLayout == 2){
        text = "";
      }else{
        text = HtmlUtils.unescapeSpacesAndBrackets(text);
      }
    }catch (Exception e){
      getReportDetails().addException(e);
    }
    return text;
  }

  protected String getRenderingStringValue( int nRowIndex, int nColIndex, NdRangeTableCellRenderingInfo info ){
    String result = "";
    // Empty cells render as ""; labels render as their label; other cells use the rendering
    // description, the list parameter or the cell text.
    if( !info.isEmpty() ){
      if( info.isLabel() ){
        result = info.getLabel();
      }else{
        String rule_text = info.getRenderingDescription();
        String[] args = info.getValues();
        if( info.isInstantiationList() ){
          result = formatDescription(rule_text, args, nRowIndex);
        }else{
          // A non-list cell without arguments shows its raw description; with arguments it shows
          // getText instead.
          if( args == null || args.length == 0 ){
            result = rule_text;
          }else{
            result = info.getText();
          }
        }
      }
    }
    return result;
  }

  protected NdRangeTableCellRenderingInfo getCellRenderingInfo(int nRowIndex, int nColIndex){
    NdRangeTableCellRenderingInfo info;
    // Missing grid entries give null, which callers either handle or hit as an exception.
    NdDecTableCellInfo tblCellInfo = (NdDecTableCellInfo)_cellInfos.get(nRowIndex, nColIndex);
    
    if (tblCellInfo != null)
      info = tblCellInfo.getRenderingInfo();
    else
      info = null;
    return info;
  }


  //parameters may be null
  private String formatDescription( String template, String[] parameters, int nRowIndex) {
    // Yields "" unless the template is non-empty, contains "{0}" and parameters exist; then it
    // returns the raw parameter at the index without substituting it into the template, e.g.
    // params {"a","b"} and index 1 give "b".
    if (template == null || template.length() == 0)
      return "";
    if (template.indexOf("{0}") == -1)
      return "";
    if (parameters == null || parameters.length == 0)
      return "";
    return parameters[nRowIndex];
  }

  // end of entity specific methods ------------------------------------------------------

  // start of color methods --------------------------------------------------------------

  protected Color getCellBackground( NdRangeTableCellRenderingInfo info ) {
    int role, tableLayout;
    boolean isLabel = info.isLabel();
    // Here the header orientation picks between column and row colors: 1 means column colors, any
    // other value means row colors.
    tableLayout = info.getHeaderOrientation();
    info.getRole();
    if (info.isEmpty())
      role = -1;
    else
      role = info.getRole();
    // Empty cells count as role -1 and get the plain background; role 0 gets the condition colors.
    if (role == -1)
      return backgroundColor;
    if (role == 0) {
      if (isLabel) {
        if (tableLayout == 1)
          return conditionColumnHeaderColor;
        else
          return conditionRowHeaderColor;
      }
      if (tableLayout == 1)
        return conditionColumnColor;
      else
        return conditionRowColor;
    }
    // Any role other than -1 or 0 gets the action colors, split by label versus value.
    if (isLabel)
      return actionHeaderColor;
    else
      return actionColor;
  }

  protected Color getCellForeground(boolean isLabel) {
    if (isLabel) {
      return this.headerTextColor;
    }
    else {
      return this.cellTextColor;
    }
  }



  /**
   * Builds an uppercase #RRGGBB string, e.g. (133,133,133) becomes #858585.
   */
  public static String convertRGBtoHEX(Color color){
    return "#"+toHexByte(color.getRed())+toHexByte(color.getGreen())+toHexByte(color.getBlue());
  }

  private static String toHexByte(int c){
    // Masking keeps the low eight bits, and the zero padding keeps two digits, so 10 becomes "0A".
    StringBuffer hexByte = new StringBuffer(Integer.toHexString(c & 0xFF));
    while(hexByte.length() < 2)
      hexByte.insert(0, "0");
    return hexByte.toString().toUpperCase();
  }

}
