package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
     * The NdDecTableInfo structure contains the basic information on a decision
     * table.
     */
public class NdDecTableInfo
	implements NdHmiSerializableType, Externalizable
{
	// The table layout: 0 vertical, 1 horizontal, 2 dual axes
	protected int tableLayout;

	// The count for each type of condition group
	protected int columnConditionGroupCount;
	protected int rowConditionGroupCount;
	protected int actionGroupCount;

	protected int rowConditionValueCount;
	protected int columnConditionValueCount;

	// Whether we found any dynamic condition cell
	// groups, cells or action cell groups
	protected boolean containAnyDynamicConditionCellGroup;
	protected boolean containAnyDynamicConditionColumnCellGroup;
	protected boolean containAnyDynamicConditionRowCellGroup;
	protected boolean containAnyDynamicActionCellGroup;

	// Whether rule id text field is visible and editable
	protected boolean ruleIdVisible;
	protected boolean ruleIdEditable;

	protected NdMetaphorModelException exception;

	/*------------------------------------------------------------------------
	 ********************** Getters on internal values ***********************
	 -----------------------------------------------------------------------*/

	public int getTableLayout()
	{
		return tableLayout;
	}

	public int getRowConditionGroupCount()
	{
		return rowConditionGroupCount;
	}

	public int getColumnConditionGroupCount()
	{
		return columnConditionGroupCount;
	}

	public int getActionGroupCount()
	{
		return actionGroupCount;
	}

	public int getRowConditionValueCount()
	{
		return rowConditionValueCount;
	}

	public int getColumnConditionValueCount()
	{
		return columnConditionValueCount;
	}

	/**
	 * Whether the table contains any dynamic condition
	 * cell group.
	 * @return boolean true or false.
	 */
	public boolean containAnyDynamicConditionCellGroup()
	{
		return containAnyDynamicConditionCellGroup;
	}

	/**
	 * Whether the table contains any action
	 * cell group of a dynamic type.
	 * @return boolean result true or false.
	 */
	public boolean containAnyDynamicActionCellGroup()
	{
		return containAnyDynamicActionCellGroup;
	}

	/**
	 * Whether the table contains any condition
	 * column cell group of a dynamic type.
	 * @return boolean result true or false.
	 */
	public boolean containAnyDynamicConditionColumnCellGroup()
	{
		return containAnyDynamicConditionColumnCellGroup;
	}

	/**
	 * Whether the table contains any condition
	 * row cell group of a dynamic type.
	 * @return boolean result true or false.
	 */
	public boolean containAnyDynamicConditionRowCellGroup()
	{
		return containAnyDynamicConditionRowCellGroup;
	}

	/**
	 * Whether the table rule id is visible
	 * @return boolean result true or false.
	 */
	public boolean isRuleIdVisible()
	{
		return ruleIdVisible;
	}

	/**
	 * Whether the table rule id is editable
	 * @return boolean result true or false.
	 */
	public boolean isRuleIdEditable()
	{
		return ruleIdEditable;
	}

	public NdMetaphorModelException getException()
	{
		return exception;
	}

	/**
	 * The serializeValue method takes the information describing the table and
	 * converts that information into a serialized string which could be returned
	 * through HMI to the remote client.
	 * @return String
	 */
	public String serializeValue()
	{
		NdHmiSerializer ser = new NdHmiSerializer();

		// This separator must match the one in parseValue, and the fields must be appended in the
		// order parseValue reads them back by token index.
		final String SEP = "__ND_DTI__";

		// Initial capacity of 100 characters
		StringBuffer strVal = new StringBuffer(100);

		// Layout codes 0, 1 and 2 become the letters V, H and D. Any other code throws rather than
		// writing a string parseValue could not read.
		switch (tableLayout)
		{
			case 0:
				strVal.append('V');
				break;
			case 1:
				strVal.append('H');
				break;
			case 2:
				strVal.append('D');
				break;
			default:
				throw NdBaseObject.internalError("Unexpected tableLayout type");
		}
		strVal.append(SEP);
		// Row group count goes before column group count, the reverse of the field declarations.
		// parseValue reads token 1 as the row count, so the two orders must change together.
		strVal.append(rowConditionGroupCount);
		strVal.append(SEP);
		strVal.append(columnConditionGroupCount);
		strVal.append(SEP);
		strVal.append(actionGroupCount);
		strVal.append(SEP);
		strVal.append(rowConditionValueCount);
		strVal.append(SEP);
		strVal.append(columnConditionValueCount);
		strVal.append(SEP);
		strVal.append(containAnyDynamicConditionCellGroup);
		strVal.append(SEP);
		strVal.append(containAnyDynamicConditionColumnCellGroup);
		strVal.append(SEP);
		strVal.append(containAnyDynamicConditionRowCellGroup);
		strVal.append(SEP);
		strVal.append(containAnyDynamicActionCellGroup);
		strVal.append(SEP);
		strVal.append(ruleIdVisible);
		strVal.append(SEP);
		strVal.append(ruleIdEditable);
		strVal.append(SEP);
		// The exception is always the last token. The literal text "null" marks its absence, and
		// parseValue tests for exactly that text.
		strVal.append(exception == null ? "null":
			ser.serializeException(exception));

		// Now return the string
		return strVal.toString();
	}

	/**
	 * Construct an NdDecTableInfo from a string representation serialized as a
	 * minimal text description using serializeValue()
	 * @param strVal String
	 */
	public NdDecTableInfo(String strVal)
	{
		parseValue(strVal);
	}

	// Private method to parse a serialized string into the values
	// Uses helper class NdHmiSerializer for decomposing elements
	private void parseValue(String strVal)
	{
		NdHmiSerializer ser = new NdHmiSerializer();

		final String SEP = "__ND_DTI__";

		// The layout is read from the first character, before tokenizing, so an empty string fails
		// here. Token 0 holds that letter, which is why the numeric fields start at token 1.
		switch (strVal.charAt(0))
		{
			case 'V':
				tableLayout = 0;
				break;
			case 'H':
				tableLayout = 1;
				break;
			case 'D':
				tableLayout = 2;
				break;
			default:
				throw NdBaseObject.internalError("Unexpected tableLayout type");
		}
		String[] tokens = ser.tokenizeString(strVal,SEP);

		// For example, "H__ND_DTI__2__ND_DTI__3__ND_DTI__1..." gives layout 1, two row condition
		// groups, three column condition groups and one action group.
		rowConditionGroupCount = ser.deserializeInteger(tokens[1]);
		columnConditionGroupCount = ser.deserializeInteger(tokens[2]);
		actionGroupCount = ser.deserializeInteger(tokens[3]);
		rowConditionValueCount = ser.deserializeInteger(tokens[4]);
		columnConditionValueCount = ser.deserializeInteger(tokens[5]);
		containAnyDynamicConditionCellGroup = ser.deserializeBoolean(tokens[6]);
		containAnyDynamicConditionColumnCellGroup = ser.deserializeBoolean(tokens[7]);
		containAnyDynamicConditionRowCellGroup = ser.deserializeBoolean(tokens[8]);
		containAnyDynamicActionCellGroup = ser.deserializeBoolean(tokens[9]);
		ruleIdVisible = ser.deserializeBoolean(tokens[10]);
		ruleIdEditable = ser.deserializeBoolean(tokens[11]);
		// Thirteen tokens are read, 0 through 12. A shorter string fails on the array index before
		// the exception field is set.
		exception = tokens[12].equals("null") ? null:
			(NdMetaphorModelException) ser.deserializeException(tokens[12]);
	}

	/**
	 * No-argument constructor required by Externalizable
	 */
	public NdDecTableInfo()
	{
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Java serialization carries the same single string as HMI, so both paths share one
		// format.
		parseValue((String) in.readObject());
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(serializeValue());
	}

	//--------------------------------------------------------------------------
	public int getHeaderRowCount()
	{
		// A horizontal table has one header row. A dual table has one per row condition group plus
		// one per action group, so 2 and 1 give 3. A vertical table has none.
		if (getTableLayout() == 1)
			return 1;
		else if (getTableLayout() == 2)
			return getRowConditionGroupCount() + getActionGroupCount();
		else
			return 0;
	}

	//--------------------------------------------------------------------------
	public int getHeaderColumnCount()
	{
		// A vertical table has one header column. A dual table has one per column condition group.
		// A horizontal table has none.
		if (getTableLayout() == 0)
			return 1;
		else if (getTableLayout() == 2)
			return getColumnConditionGroupCount();
		else
			return 0;
	}

}
