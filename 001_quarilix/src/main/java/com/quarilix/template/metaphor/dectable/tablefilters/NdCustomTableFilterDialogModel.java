/*
 * Holds the state of one filter dialog: an ordered Vector of NdTableFilterExpression objects, an
 * operand name, a data type and a flag saying whether filtering is on. serializeValue writes these
 * four parts joined by '|', and the String constructor reads them back by position in that same
 * order, so the two must stay in step.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.util.Vector;

public class NdCustomTableFilterDialogModel implements NdHmiSerializableType
{
	private Vector  expressions = new Vector();
	private String  operandName = null;
	private String  dataType    = null;
	private boolean filteringReq = false;
	

	public NdCustomTableFilterDialogModel()
	{
		super();
	}

	public NdCustomTableFilterDialogModel( String serializedValue )
	{
		super();
		initFromString( serializedValue );
	}

	private void initFromString( String serializedValue )
	{
		NdHmiSerializer serializer = new NdHmiSerializer();
		String[] serialized = serializer.tokenizeString( serializedValue,"|" );
		// The element class is resolved once through classForName, then cached in the static field
		// and passed on, so the serializer rebuilds each element as an NdTableFilterExpression.
		this.expressions = serializer.deserializeVector( serialized[ 0 ],ndTableFilterExpressionClass == null ? ( ndTableFilterExpressionClass = classForName( "com.quarilix.template.metaphor.dectable.tablefilters.NdTableFilterExpression" ) ) : ndTableFilterExpressionClass );

		this.operandName = serialized[ 1 ];
		this.dataType = serialized[ 2 ];
		this.filteringReq = serializer.deserializeBoolean( serialized[ 3 ]);
		
	}

	public String getOperandName()
    {
    	return operandName;
    }

	public void setOperandName( String operandName )
    {
    	this.operandName = operandName;
    }
	
	/**
	 * Returns null for a negative index or one at or past the end; e.g. with 2 expressions,
	 * indexes 0 and 1 return elements and index 2 returns null.
	 */
	public NdTableFilterExpression getExpression(int expressionIndex) 
	{
		if(expressionIndex < 0 || expressions.size() == 0) return null;
		if(expressions.size() <= expressionIndex) return null;
		else return (NdTableFilterExpression)expressions.elementAt(expressionIndex);
	}
	
	public Vector getExpression()
	{
		return expressions;
	}
	
	public void addExpression(int expressionIndex, NdTableFilterExpression expression)
	{


		if (expressions == null)
			expressions = new Vector();
		expressions.insertElementAt(expression, expressionIndex);
	}

	public void addExpression(NdTableFilterExpression expression)
	{
		if (expressions == null)
			expressions = new Vector();
		expressions.addElement(expression);
	}

	public String getDataType()
    {
    	return dataType;
    }

	public void setDataType( String dataType )
    {
    	this.dataType = dataType;
    }
	
	public boolean isFilteringReq()
    {
    	return filteringReq;
    }

	public void setFilteringReq( boolean required )
    {
    	filteringReq = required;
    }

	/**
	 * An empty vector is written as the marker _NULL_OBJECT_, so the first token is not empty. A
	 * null operandName or dataType is appended as the text "null".
	 */
	public String serializeValue()
	{
		StringBuffer buffer = new StringBuffer( 100 );
		
		if(this.expressions.size() > 0){
			buffer.append( new NdHmiSerializer().serializeVector(this.expressions) );
		}else{
			buffer.append("_NULL_OBJECT_");
		}
		buffer.append( "|" );
		buffer.append( operandName );
		buffer.append( "|" );
		buffer.append( dataType );
		buffer.append( "|" );
		buffer.append( this.filteringReq );
		return buffer.toString();
	}
	
	static Class classForName( String className )
	{
		 
		try {
			return Class.forName( className );
		}
		catch ( ClassNotFoundException ex ){ throw new NoClassDefFoundError( ex.getMessage() ); }
	}

	static Class ndTableFilterExpressionClass;
}
