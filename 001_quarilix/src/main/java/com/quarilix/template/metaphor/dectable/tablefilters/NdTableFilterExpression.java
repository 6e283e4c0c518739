/*
 * Holds one filter condition as three strings: operator, operand and connecting operator.
 * serializeValue joins them with "_ND_SEP", and the String constructor splits them back out by
 * position in that order.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

public class NdTableFilterExpression implements NdHmiSerializableType
{
	private String operator 	= null;
	private String operand 		= null;
	private String connectingOp = null;

	public NdTableFilterExpression()
	{
		super();
	}

	public NdTableFilterExpression(String serialized)
	{
		super();
		initFromString(serialized);
	}

	private void initFromString(String serialized) {
		NdHmiSerializer serializer = new NdHmiSerializer();
		String[] expressions = serializer.tokenizeString(serialized, "_ND_SEP");

		String operator = expressions[0];
		this.operator = operator;

		String operand = expressions[1];
		this.operand = operand;



		String connectingOp = expressions[2];
		this.connectingOp = connectingOp;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator( String operator )
	{
		this.operator = operator;
	}

	public String getOperand()
	{
		return operand;
	}

	public void setOperand( String operand )
	{
		this.operand = operand;
	}

	public String getConnectingOp()
	{
		return connectingOp;
	}

	public void setConnectingOp( String connectingOp )
	{
		this.connectingOp = connectingOp;
	}

	/**
	 * A null field is written as the text "null" because string concatenation renders null that
	 * way; e.g. operator "=", operand "5" and no connecting operator give "=_ND_SEP5_ND_SEPnull".
	 */
	public String serializeValue() {
		return "" + operator
				  + "_ND_SEP"
				  + operand
				  + "_ND_SEP"
				  + connectingOp;
	}

}
