/*
 * Pairs a dialog model with the table cell it filters: an instance reference, a column name, a
 * cell type and a column number. serializeValue writes the model's own four '|'-separated parts
 * followed by these four fields, which gives eight tokens. The String constructor splits on '|',
 * rebuilds the model from tokens 0 to 3 and reads the rest by position.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

public class NdCustomTableFilterInfo implements NdHmiSerializableType{

	private NdCustomTableFilterDialogModel filterDialogModel;
	private String instanceRef;
	private String colName;
	private int cellType;
	private int colNo;
	
	public	int		getColNo() {	return colNo;			}	
	public	void	setColNo( int col ) {	colNo = col;			}
	
	
	public NdCustomTableFilterInfo(NdCustomTableFilterDialogModel filterDialogModel, String instanceRef, String colName, int cellType, int colNo){
		this.filterDialogModel = filterDialogModel;
		this.instanceRef = instanceRef;
		this.colName = colName;
		this.cellType = cellType;
		this.colNo = colNo;
	}
	public NdCustomTableFilterDialogModel getCustomFilterDialogModel(){	
	    return filterDialogModel;	
	}
	
	public void setCustomFilterDialogModel(NdCustomTableFilterDialogModel filterDialogModel){	
	    this.filterDialogModel = filterDialogModel;	
	}	

	public String getInstanceRef(){	
	    return instanceRef;	
	}
	
	public void setInstanceRef(String instanceRef){	
	    this.instanceRef = instanceRef;	
	}
	
	public String getColName(){	
	    return colName;	
	}
	
	public void setColName(String colName){	
	    this.colName = colName;	
	}	
	
	public int getCellType(){	
	    return cellType;	
	}
	
	public void set_cellType(int cellType){	
	    this.cellType = cellType;	
	}	

		/**
		 * Get String representation for the CustomTableFilterInfo.
		 *
		 * @return   String  Serialized value of CustomTableFilterInfo.
		 */		
	public String serializeValue()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.filterDialogModel.serializeValue());
		buffer.append( "|" );
		buffer.append( this.instanceRef );
		buffer.append( "|" );
		buffer.append( this.colName );
		buffer.append( "|" );
		// cellType and colNo are appended as decimal digits and read back with deserializeInteger.
		buffer.append( this.cellType );
		buffer.append( "|" );
		buffer.append( this.colNo );
		return buffer.toString();
	}
	
	private void initFromString(String serializedValue){
		 
		NdHmiSerializer serializer = new NdHmiSerializer();
	    String[] serialized = serializer.tokenizeString(serializedValue,"|");	   	    	       
		
        // Tokens 0 to 3 are joined again with '|' because the model's serialized form holds three
        // separators. E.g. for "V|op|string|true|ref|col|1|4" the model gets "V|op|string|true",
        // the reference is "ref", the cell type is 1 and the column is 4.
        filterDialogModel = new NdCustomTableFilterDialogModel(serialized[0] + "|" + serialized[1] + "|" + serialized[2] + "|" + serialized[3]);
    
        this.instanceRef = serialized[4];
        this.colName = serialized[5];
        this.cellType = serializer.deserializeInteger(serialized[6]);
		this.colNo = serializer.deserializeInteger(serialized[7]);	
	}
    
	public NdCustomTableFilterInfo(String serializedValue){
	    super();
	    initFromString(serializedValue);
	}
	
	
}
