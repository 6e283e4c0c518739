package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdStructuredTemplateArgument;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedInstance;

/**
* A table row represents single row of a table-view structure.
* Each table row contains a list of cells, where each cell represents
* a single table column, and the cell contains the set of elements for
* for the item represented by this row, for the column represented by 
* the cell.
**/ 
public class NdTableRowNodeImpl extends NdInstanceNodeImpl implements NdTableRowNode {


           private TableColumnSpec[] columns;
           /**
            * Indexed [column][argument]. An entry holds a literal argument, an NdInstanceNode for
            * a template-parameter reference, or resolved text for a structured argument.
            */
           private Object[][] cellValues;
           /**
            * Same shape as cellValues. Filled only for template-parameter references and null
            * elsewhere; the table's filters and sorting read from it.
            */
           private NdValuedInstance[][] valuedInstances;
           private NdTableNode table;
           /**
            * Computed on the first call to getUnindexedName; clone clears it.
            */
           private String unindexedName;


           /** 
           * Constructor
           * @param insteElement this instantiation element 
           * @param colSpecs  An array of table column specifications. 
           *       Arguments of a column may be Reference objects, 
           *       which contain an NdAbstractParameter (NdStructuredTemplateArgument
           *       or NdTemplateParameter).
           * @param table  the parent table 
           * @param instance  the instance 
    **/ 
           NdTableRowNodeImpl(NdInstantiationElement insteElement, TableColumnSpec[] colSpecs, 
                              NdTableNode table, NdRmaInstance instance) throws NdTemplateException {
    	       super(insteElement, table, instance);

              int i, j, nCols,nArgs;

              nCols   = colSpecs.length;
              columns = colSpecs;
              cellValues = new Object[nCols][];
              valuedInstances = new NdValuedInstance[nCols][];


              for ( i = 0; i < nCols; i++) {
                 TableColumnSpec colSpec = colSpecs[i];
                 Object[] args = colSpec.getArguments();
                 nArgs = args.length;
                 cellValues[i] = new Object[nArgs];
                 valuedInstances[i] = new NdValuedInstance[nArgs];

                 for ( j = 0; j < nArgs; j++) {
                     Object arg = args[j];
                     if (colSpec.isReference(arg)) {
                         NdAbstractParameter param = colSpec.getReferenceParameter(arg);
                         if (param instanceof NdTemplateParameter) {

                             String referenceName = colSpec.getReferenceName(arg);
                             // The reference name is looked up from this row's element. A null
                             // result or a non-valued element aborts construction with a message
                             // naming the row's path.
                             NdInstantiationElement referencedElement = insteElement.lookup(referenceName);


                             //verify the referenced element is an NdValuedInstance
                              if (!(referencedElement instanceof NdValuedInstance))  {
                                  String error;
                                  if (referencedElement == null) {
                                      error = NdStrings.formatOne("CouldNotLocateInstantiationElement", referenceName);
                                  } else {
                                      error = NdStrings.formatOne(
                                              "DisplayPlaceholderMustBeAValue",
                                              referencedElement.getDisplayName());
                                  }
                                  throw new NdTemplateException(NdStrings.formatOne("ErrorInElement", insteElement.getDisplayPath()) + "\n" +
                                                                error);
                              }

                             //store the instantiation element
                             cellValues[i][j] = new NdInstanceNodeImpl(referencedElement, null, instance);

                             //store the NdValuedInstance
                             valuedInstances[i][j] = (NdValuedInstance)referencedElement;
                         }
                         else if (param instanceof NdStructuredTemplateArgument) {
                             // Structured arguments take their text from the row element's
                             // resolved static arguments.
                             NdProviderStaticArg[] staticArgs = insteElement.getResolvedArguments();
                             cellValues[i][j] = resolveStaticArgument(staticArgs, (NdStructuredTemplateArgument)param);
                         }
                     }
                     else {
                         cellValues[i][j] = arg;
                     }
                 }
              }
              this.table = table;
           }
           NdTableNode getTable() {
              return table;
           }


           /** 
           * Get the unindexed name for this table row. See NdTableRowNode#getUnindexedName().
           * @return the row unindexed name
    **/ 
           public String getUnindexedName() {
              // The name is built from column 0 only and cached. With no columns, getCellElements
              // returns an empty array, so the name becomes the placeholder.
              if (unindexedName == null) {
                 StringBuffer buf = new StringBuffer(100);
                 Object[] cells = getCellElements(0);
                 try {
                    for (int i=0; i<cells.length; i++) {
                       appendCellValue(cells[i], buf);
                    }
                 } catch (OutOfMemoryError e) {
                     throw e;
                 }
                 unindexedName = buf.toString();
                 // A blank name, including one made only of the spaces added for empty values, is
                 // replaced by the localized "no value" placeholder.
                 if (unindexedName.trim().length() == 0) {
                    unindexedName = " < " + NdStrings.lookup("noValue") + " > ";
                 }
              }
              return unindexedName;
           }


           /** 
           * private method to append a single cell element to the buffer
           * @param obj  a String object or a NdInstanceNode object
           * @param buf  A string buffer.
    **/ 
           private void appendCellValue(Object obj, StringBuffer buf) {
              if (obj instanceof NdInstanceNode) {
                 String value = ((NdInstanceNode)obj).getValue();

                 // An empty value becomes one space so it still takes a place in the name. A null
                 // value is appended by StringBuffer as the text "null".
                 if (value != null && value.length() == 0) {
                     buf.append(" ");
                 }
                 else {
                     buf.append(value);
                 }
              }
              else if (obj instanceof String) {
                 // Objects of any other type add nothing to the name.
                 buf.append(obj);
              }
           }


           /** 
           * Get the unique name, if the table is an NdTableNodeImpl, else gets the unindexed name
           * @return unique row name
     **/ 
           public String getName() {
              // Only an NdTableNodeImpl parent can make duplicate names unique.
              if (table instanceof NdTableNodeImpl) {
                 return ((NdTableNodeImpl)table).getRowUniqueName(this);
              }
              return getUnindexedName();
           }


           /** 
           * Returns an array of objects. Each object is either a plain argument (such as a string),
           * or an NdInstanceNode.
           * @param col index of the column 
    **/ 
           public Object[] getCellElements(int col) {
              // A row with no columns returns an empty array for any col. Otherwise col must be a
              // valid column index.
              if (cellValues.length == 0) {
                  return new String[0];
               }
              return cellValues[col];
           }

           /** 
           * Returns an array of NdValuedInstances that are valued placeholders of the current row
           * @param col index of the column 
    **/ 
           public NdValuedInstance[] getValuedInstances(int col) {
              if (valuedInstances.length == 0) {
                  return new NdValuedInstance[0];
               }
              return valuedInstances[col];
           }

           /** 
           * Returns an array of NdValuedInstances that will be used for sorting this table (if needed)
    **/ 
           NdValuedInstance[] getSortKeys() {
              // Called only by the row comparator, which is created only when the sort index is
              // not -1. A list table must be an NdTableNodeImpl for this cast.
              if ( table.isList() ) {
                  return valuedInstances[((NdTableNodeImpl) table).getSortIndex() ];
              } else {
                  return new NdValuedInstance[0];
              }
           }


           /** 
           * resolves the static arguments for a structured template argument
           * @param staticArgs the static arguments
           * @param staticParam the structured template argument 
    **/ 
           String resolveStaticArgument(NdProviderStaticArg[] staticArgs, NdStructuredTemplateArgument staticParam) {

               int i;
               StringBuffer buffer = new StringBuffer();

               // Every static argument whose name equals the reference contributes. Multi values
               // are joined without a separator, so "a" and "b" give "ab"; no match gives "".
               for (i=0; i< staticArgs.length; i++) {

                   if (staticParam.getReference().equals(staticArgs[i].getName())) {

                       if (staticArgs[i] instanceof NdProviderStaticSingleArg) {
                           buffer.append( ((NdProviderStaticSingleArg) staticArgs[i]).getValue() );

                       } else if (staticArgs[i] instanceof NdProviderStaticMultiArg) {

                           NdProviderStaticSingleArg[] multiArgs = staticArgs[i].getMultiValue();
                           for (int j=0; j<multiArgs.length; j++) {
                               buffer.append(multiArgs[j].getValue());
                           }
                       }
                   }
               }

               return buffer.toString();
           }



	   public Object clone() {
    	   NdTableRowNodeImpl cloned = (NdTableRowNodeImpl)super.clone();
           // The clone gets its own copy of the parent table, so the table must be an
           // NdTableNodeImpl. Cell arrays are new but share the cell objects.
           cloned.table = (NdTableNode)((NdTableNodeImpl)table).clone();

           copyCells(this,cloned);

           // Cleared so the name is rebuilt on next use.
           cloned.unindexedName = null;

           return cloned;
	   }

    /**
     * Copy the information for the row cells
     **/
     private void copyCells(NdTableRowNodeImpl thisNde,NdTableRowNodeImpl thatNde)
     {
         int i,j,nCols,nArgs;
         TableColumnSpec[] thisCols = thisNde.columns;
         nCols = thisCols.length;
         Object[][] cellValues = new Object[nCols][];
         NdValuedInstance[][] valuedInstances = new NdValuedInstance[nCols][];

         for (i=0; i<nCols; i++) {
             //copy the cells
             nArgs = thisCols[i].getArguments().length;
             cellValues[i] = new Object[nArgs];
             valuedInstances[i] = new NdValuedInstance[nArgs];

             for (j=0; j < nArgs ; j++) {
                 cellValues[i][j] = thisNde.cellValues[i][j];
                 valuedInstances[i][j] = thisNde.valuedInstances[i][j];
             }
         }

         thatNde.cellValues = cellValues;
         thatNde.valuedInstances = valuedInstances;
     }


}
