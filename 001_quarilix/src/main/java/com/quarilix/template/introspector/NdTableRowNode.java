package com.quarilix.template.introspector;

/**
* NdTableRowNode
* Defines methods for accessing the column elements of a table row.
**/
public interface NdTableRowNode extends NdInstanceNode {


    /** 
    * Obtain the row elements that are displayed in the table row. 
    * @param col  The column for which the row element is desired
    * @return an array of objects (Strings or NdInstanceNode objects) that 
    * are displayed in the specified column (col). 
    **/ 
    public Object[] getCellElements(int col); 



    /** 
    * Returns the name of this row, built from the elements of its
    * first column. The name carries no index; if two rows have the same
    * name, the table appends an incrementing integer value to produce
    * a unique name for each row.
    * @return the unindexed name 
    **/ 
    public String getUnindexedName(); 

}
