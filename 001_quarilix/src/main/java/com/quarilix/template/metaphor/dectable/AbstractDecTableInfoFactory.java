/*
 * Supplies decision-table metadata (table shape, optional axes and per-cell infos) to callers,
 * turning model failures into returned data instead of thrown exceptions. Each public getter calls
 * an abstract load method that a subclass implements. If that method throws
 * NdMetaphorModelException, the getter returns a mutable info object carrying the exception.
 * Coordinate validation is the only failure that reaches callers of getCellInfo and getCellInfos
 * as a thrown exception. The nested Mutable classes expose setters over the info types' fields,
 * which the error builders here and subclasses use to fill results.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;

abstract public class AbstractDecTableInfoFactory {

   /**
    * Never throws. A failed load comes back as an optional-axes info with just the exception set,
    * so callers must inspect the result rather than catch.
    */
   public NdDecTableOptionalAxesInfo getOptionalAxesInfo() {
      try {
         return loadOptionalAxesInfo();
      } catch (NdMetaphorModelException mae) {
         return createErrorOptionalAxesInfo(mae);
      }
   }

   abstract protected NdDecTableOptionalAxesInfo loadOptionalAxesInfo( ) throws NdMetaphorModelException;

   /**
    * Follows the same pattern as getOptionalAxesInfo: a failed load yields a table info with only
    * the exception set, and every other field is left as the constructor made it.
    */
   public NdDecTableInfo getTableInfo( ) {
      try {
         return loadTableInfo();
      } catch (NdMetaphorModelException mae) {
         return createErrorTableInfo(mae);
      }
   }

   abstract protected NdDecTableInfo loadTableInfo( ) throws NdMetaphorModelException;

   /**
    * Validation runs before the try, so an invalid coordinate is thrown to the caller. A load
    * failure for a valid cell is returned instead, as an error cell info.
    */
   public NdDecTableCellInfo getCellInfo( int column, int row ) throws NdMetaphorModelException {
      NdDecTableCellCoordinates coordinates = new NdDecTableCellCoordinates( column, row );
      validateCellCoordinates( coordinates );
      try {
         return loadCellInfo( coordinates );
      } catch (NdMetaphorModelException mae) {
         return createErrorCellInfo( mae );
      }
   }

   /*
    * Collects the infos of the given block row by row; a cell that fails to
    * load gets an info carrying the exception.
    */
   public NdDecTableCellInfo[] getCellInfos( int column, int width, int row, int height )
      throws NdMetaphorModelException {
      // Only two corners are validated here: the top-left cell and the bottom-right cell. The
      // cells between them are not checked one by one.
      validateCellCoordinates( new NdDecTableCellCoordinates( column, row ) );
      // With a width or height of 0, this checks column-1 or row-1, and the loops below produce an
      // empty array.
      validateCellCoordinates( new NdDecTableCellCoordinates( column + width-1, row + height-1 ) );
      // Results are stored row by row, so cell (x, y) lands at index (y-row)*width + (x-column).
      // For example, column 2, width 3, row 1, height 2 gives six infos, with (4,1) at index 2 and
      // (2,2) at index 3.
      final NdDecTableCellInfo[] infos =  new NdDecTableCellInfo[ width*height ];
      int index = 0;
      for ( int y = row; y < row+height; y++ ) {
         for ( int x = column; x < column+width; x++ ) {
            NdDecTableCellCoordinates coordinates = new NdDecTableCellCoordinates( x, y );
            NdDecTableCellInfo info = null;
            // A failing cell does not stop the loop. Its slot gets an error info and the remaining
            // cells still load.
            try {
               info = loadCellInfo( coordinates );
            } catch (NdMetaphorModelException mae) {
               info = createErrorCellInfo( mae );
            }
            infos[index++] = info;
         }
      }
      return infos;
   }

   /**
    * Subclasses reject coordinates by throwing here. Callers of getCellInfo and getCellInfos
    * receive that exception directly, because it is not caught.
    */
   abstract protected void validateCellCoordinates(NdDecTableCellCoordinates coordinates) throws NdMetaphorModelException;

   abstract protected NdDecTableCellInfo loadCellInfo(
         NdDecTableCellCoordinates coordinates )
         throws NdMetaphorModelException;

   abstract protected NdRangeTableCellRenderingInfo loadCellRenderingInfo(
         NdDecTableCellCoordinates coordinates )
         throws NdMetaphorModelException;

   /**
    * Builds the result that getTableInfo returns on failure; setException is the only setter it
    * calls.
    */
   private NdDecTableInfo createErrorTableInfo( NdMetaphorModelException mae ) {
      NdDecTableMutableInfo info = new NdDecTableMutableInfo();
      info.setException( mae );
      return info;
   }

   private NdDecTableOptionalAxesInfo createErrorOptionalAxesInfo( NdMetaphorModelException mae ) {
      NdDecTableMutableOptionalAxesInfo info = new NdDecTableMutableOptionalAxesInfo();
      info.setException( mae );
      return info;
   }

   private NdDecTableCellInfo createErrorCellInfo( NdMetaphorModelException mae ) {
      NdDecTableMutableCellInfo info = new NdDecTableMutableCellInfo();
      info.setException( mae );
      return info;
   }

   /**
    * Allowed values are set to null. The description and validation info get an empty string and a
    * one-element array, so neither of those two is null on an error.
    */
   private NdRangeTableCellEditingInfo createErrorEditingInfo( NdMetaphorModelException mae ) {
      NdRangeTableMutableCellEditingInfo info = new NdRangeTableMutableCellEditingInfo();
      info.setAllowedValues( (String[][])null );
      info.setEditingDescription( "" );
      info.setRangeValidationInfo( new String[]{""} );
      info.setException( mae );
      return info;
   }

   /**
    * The current template name stays null, but the allowed names get a one-element array, so a
    * caller iterating them sees one entry rather than null.
    */
   private NdRangeTableCellTemplatesInfo createErrorTemplatesInfo( NdMetaphorModelException mae ) {
      NdRangeTableMutableCellTemplatesInfo info = new NdRangeTableMutableCellTemplatesInfo();
      info.setCurrentCellTemplateDisplayName( null );
      info.setAllowedCellTemplateDisplayNames( new String[] { "" } );
      info.setException( mae );
      return info;
   }

   /**
    * Unlike getCellInfo, this method does not validate coordinates. Any rejection has to come from
    * loadCellEditingInfo, and it is returned as an error editing info, never thrown.
    */
   public NdRangeTableCellEditingInfo getCellEditingInfo(
         int column,
         int row ) {
      NdDecTableCellCoordinates coordinates = new NdDecTableCellCoordinates( column, row );
      try {
         return loadCellEditingInfo( coordinates );
      } catch (NdMetaphorModelException mae) {
         return createErrorEditingInfo( mae );
      }
   }

   abstract protected NdRangeTableCellEditingInfo loadCellEditingInfo(
         NdDecTableCellCoordinates coordinates )
         throws NdMetaphorModelException;


   /**
    * Works like getCellEditingInfo: there is no coordinate check, and a failed load becomes an
    * error templates info.
    */
   public NdRangeTableCellTemplatesInfo getCellTemplatesInfo( int column, int row ) {
      NdDecTableCellCoordinates coordinates = new NdDecTableCellCoordinates( column, row );
      try {
         return loadCellTemplatesInfo( coordinates );
      } catch (NdMetaphorModelException mae) {
         return createErrorTemplatesInfo( mae );
      }
   }

   abstract protected NdRangeTableCellTemplatesInfo loadCellTemplatesInfo(
         NdDecTableCellCoordinates coordinates )
         throws NdMetaphorModelException;

   /**
    * Each setter writes straight into the inherited field, so a table info can be built up field
    * by field. createErrorTableInfo uses only setException.
    */
   public static class NdDecTableMutableInfo extends NdDecTableInfo {
      public void setException( NdMetaphorModelException exception ) {
         this.exception = exception;
      }

      public void setColumnConditionGroupCount( int columnConditionGroupCount ) {
         this.columnConditionGroupCount = columnConditionGroupCount;
      }

      public void setColumnConditionValueCount( int columnConditionValueCount ) {
         this.columnConditionValueCount = columnConditionValueCount;
      }

      public void setRowConditionGroupCount( int rowConditionGroupCount ) {
         this.rowConditionGroupCount = rowConditionGroupCount;
      }

      public void setRowConditionValueCount( int rowConditionValueCount ) {
         this.rowConditionValueCount = rowConditionValueCount;
      }

      public void setActionGroupCount( int actionGroupCount ) {
         this.actionGroupCount = actionGroupCount;
      }

      public void setContainAnyDynamicActionCellGroup(
            boolean containAnyDynamicActionCellGroup )
      {
         this.containAnyDynamicActionCellGroup = containAnyDynamicActionCellGroup;
      }

      public void setContainAnyDynamicConditionCellGroup(
            boolean containAnyDynamicConditionCellGroup )
      {
         this.containAnyDynamicConditionCellGroup = containAnyDynamicConditionCellGroup;
      }

      public void setContainAnyDynamicConditionColumnCellGroup(
            boolean containAnyDynamicConditionColumnCellGroup )
      {
         this.containAnyDynamicConditionColumnCellGroup = containAnyDynamicConditionColumnCellGroup;
      }

      public void setContainAnyDynamicConditionRowCellGroup(
            boolean containAnyDynamicConditionRowCellGroup )
      {
         this.containAnyDynamicConditionRowCellGroup = containAnyDynamicConditionRowCellGroup;
      }

      public void setRuleIdVisible( boolean ruleIdVisible ) {
         this.ruleIdVisible = ruleIdVisible;
      }

      public void setRuleIdEditable( boolean ruleIdEditable ) {
         this.ruleIdEditable = ruleIdEditable;
      }

      public void setTableLayout(int tableLayout) {
         this.tableLayout = tableLayout;
      }
   }

   /**
    * The array setters keep the caller's array itself without copying, so later changes to that
    * array show up in this info.
    */
   public static class NdDecTableMutableOptionalAxesInfo extends NdDecTableOptionalAxesInfo {
      public void setException( NdMetaphorModelException exception ) {
         this.exception = exception;
      }

      public void setOptionalActionLabels( String[] optionalActionLabels ) {
         this.optionalActionLabels = optionalActionLabels;
      }

      public void setOptionalActionNames( String[] optionalActionNames ) {
         this.optionalActionNames = optionalActionNames;
      }

      public void setOptionalColumnLabels( String[] optionalColumnLabels ) {
         this.optionalColumnLabels = optionalColumnLabels;
      }

      public void setOptionalColumnNames( String[] optionalColumnNames ) {
         this.optionalColumnNames = optionalColumnNames;
      }

      public void setOptionalRowLabels( String[] optionalRowLabels ) {
         this.optionalRowLabels = optionalRowLabels;
      }

      public void setOptionalRowNames( String[] optionalRowNames ) {
         this.optionalRowNames = optionalRowNames;
      }
   }

   /**
    * Groups the editing, rendering and templates parts of one cell. createErrorCellInfo fills only
    * the exception.
    */
   public static class NdDecTableMutableCellInfo extends NdDecTableCellInfo {
      public void setEditingInfo(NdRangeTableCellEditingInfo editingInfo) {
         this.editingInfo = editingInfo;
      }

      public void setRenderingInfo(NdRangeTableCellRenderingInfo renderingInfo) {
         this.renderingInfo = renderingInfo;
      }

      public void setTemplatesInfo(NdRangeTableCellTemplatesInfo templatesInfo) {
         this.templatesInfo = templatesInfo;
      }

      public void setException(NdMetaphorModelException exception) {
         this.exception = exception;
      }

      public void setIsLink(boolean isLink) {
         // The flag is kept as the string "true" or "false", not as a boolean.
         this.isLink = isLink ? "true" : "false";
      }

      /**
       * Stores the given array itself without copying.
       */
      public void setInstanceValues(String[] instanceValues) {
         this.instanceValues = instanceValues;
      }
   }

   public static class NdRangeTableMutableCellTemplatesInfo extends NdRangeTableCellTemplatesInfo {
      public void setAllowedCellTemplateDisplayNames(String[] allowedCellTemplateDisplayNames) {
         this.allowedCellTemplateDisplayNames = allowedCellTemplateDisplayNames;
      }

      public void setCurrentCellTemplateDisplayName(String cellTemplateDisplayName) {
         this.cellTemplateDisplayName = cellTemplateDisplayName;
      }

      public void setException(NdMetaphorModelException exception) {
         this.exception = exception;
      }
   }

   public static class NdRangeTableMutableCellEditingInfo extends NdRangeTableCellEditingInfo {
      public void setAllowedValues(String[][] allowedValues) {
         this.allowedValues = allowedValues;
      }

      public void setEditingDescription(String editingDescription) {
         this.editingDescription = editingDescription;
      }

      public void setRangeValidationInfo(String[] validationInfo) {
         this.validationInfo = validationInfo;
      }

      public void setException(NdMetaphorModelException exception) {
         this.exception = exception;
      }
   }

   public static class NdRangeTableMutableCellRenderingInfo extends NdRangeTableCellRenderingInfo {
      public void setDiffType(int diffType) {
         this.diffType = diffType;
      }

      public void setEmpty(boolean isEmpty) {
         // Only stores the flag; nothing in this class sets or checks values to match it.
         this.isEmpty = isEmpty;
      }

      public void setEditable(boolean isEditable) {
         this.isEditable = isEditable;
      }

      public void setIsLabel(boolean isLabel) {
         this.isLabel = isLabel;
      }

      public void setRowOptional(boolean isRowOptional) {
         this.isRowOptional = isRowOptional;
      }

      public void setColumnOptional(boolean isColumnOptional) {
         this.isColumnOptional = isColumnOptional;
      }

      public void setHeaderOrientation(int headerOrientation) {
         this.headerOrientation = headerOrientation;
      }

      public void setRenderingDescription(String renderingDescription) {
         this.renderingDescription = renderingDescription;
      }

      public void setRole(int role) {
         this.role = role;
      }

      /**
       * Stores the given array itself without copying, as the other array setters do.
       */
      public void setValues(String[] values) {
         this.values = values;
      }

      public void setLabel(String label) {
         this.label = label;
      }

      public void setException(NdMetaphorModelException exception) {
         this.exception = exception;
      }
   }
}
