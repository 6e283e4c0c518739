/*
 * Holds the string keys that the table filter code shares. Most are child names that the helper
 * looks up or creates inside the filter template instance. The rest are the fixed name given to
 * that instance, the separator used inside serialized expressions, and lowercase data type names.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

public class NdCustomTableFilterConstants
{
	public static final String DATA_TYPE_VH 			= "Value Holder1";
	public static final String DEC_TABLE_INST_REF_VH 	= "InstanceRefVH";
	public static final String DEC_TABLE_CELL_NAME_VH 	= "CellNameVH";
	public static final String DEC_TABLE_CELL_LABEL_VH 	= "VH1";
	public static final String DEC_TABLE_CELL_TYPE_VH 	= "CellTypeVH";
	
	/**
	 * The helper looks up these two expression holders with literal strings equal to these values,
	 * so both places must change together.
	 */
	public static final String STRING_EXPR_VH 			= "Expression Template For String VH";
	public static final String BOOLEAN_EXPR_VH 			= "VH2";
	public static final String OPERATOR_VH 				= "Operator VH";
	public static final String OPERAND_VH 				= "Operand VH";
	public static final String CONNECTING_OP_VH 		= "Connecting Op VH";
	
	public static final String CUSTOM_TABLE_FILTER_INST_NAME = "CustomTableFilterInstance";
	
	public static final String FIELD_SEPARATOR 			= "_ND_SEP";
	public static final String INTEGER 					= "integer";
	public static final String REAL 					= "real";
	public static final String DATE 					= "date";
	public static final String DATETIME 				= "datetime";
	public static final String TIME 					= "time";
	public static final String MONEY 					= "money";
	public static final String STRING 					= "string";
	public static final String BOOLEAN 					= "boolean";
	public static final String TIMESTAMP 				= "timestamp";
	
}
