package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents a pair of coordinates within the Decision Table Action Array (DAT). In a normal DAT,
 * the position of an individual cell is given by a reference to a row number and a column number.
 * In this implementation, a RangeTable is allowed to use an additional coordinate, the index of
 * an action expression. This allows a logical RangeTable cell to be defined that actually represents
 * several cells within the DAT, one for each of the action expressions.
 */
public class NdDecTableCellCoordinates implements NdHmiSerializableType, Externalizable
{
	/**
	 * Value used to set the key field to return all.
	 */
	public final static int KEY_ALL = -99;
	
	/**
	 * Row and column can be KEY_ALL, which equals() treats as a wildcard.
	 */
	private int row;
	private int column;
	private int actionIndex;
			
	/**
	 * Create the coordinates object given row number, column number and action index.
	 */
	public NdDecTableCellCoordinates (int row, int column, int actionIndex)
	{
		this.row = row;
		this.column = column;
		this.actionIndex = actionIndex;
	}
	
	/**
	 * Create the coordinates object given row number and column number.
	 */
	public NdDecTableCellCoordinates (int row, int column)
	{
		// Plain row/column coordinates always use action index 0.
		this(row, column, 0);
	}
	
	/**
	 * Create the coordinates object, given no coordinate values.
	 * Also used when externalizing this object.
	 */
	public NdDecTableCellCoordinates ()
	{
		this(0, 0);
	}
	
	/**
	 * Create the NdDecTableCellCoordinates object as a copy of another.
	 */
	public NdDecTableCellCoordinates (NdDecTableCellCoordinates coordinates)
	{
		// A null argument fails with NullPointerException.
		this(coordinates.getRow(), coordinates.getColumn(), coordinates.getActionIndex());
	}
	
	/**
	 * Return the row number associated with the coordinate object.
	 */
	public int getRow ()
	{
		return row;
	}
	
	/**
	 * Return the column number associated with the coordinate object.
	 */
	public int getColumn ()
	{
		return column;
	}
	
	/**
	 * Return the index of the action expression associated with the coordinate object.
	 */
	public int getActionIndex ()
	{
		return actionIndex;
	}
	
	/**
	 * Compare two coordinate objects for equality. If both coordinate pairs point to
	 * the same cell, they are equal. A row or column of KEY_ALL matches any value.
	 */
	public boolean equals (Object object)
	{
		if (object instanceof NdDecTableCellCoordinates)
		{
			NdDecTableCellCoordinates coordinates = (NdDecTableCellCoordinates) object;
			// The action index is ignored, so coordinates that differ only in action index are
			// equal. Because KEY_ALL matches anything, equality is not transitive: (1,KEY_ALL)
			// equals both (1,2) and (1,3), but those two are not equal.
			return	(coordinates.row == this.row || coordinates.row == KEY_ALL || this.row == KEY_ALL) &&
		 			(coordinates.column == this.column || coordinates.column == KEY_ALL || this.column == KEY_ALL);
		}
		else
			return false;
	}
	
	/**
	 * Return a hash code consistent with equals. Because KEY_ALL matches any row or column,
	 * every coordinate object can equal another one, so all of them share the same hash code.
	 */
	public int hashCode ()
	{
		return 0;
	}
	
	/**
	 * Create the NdDecTableCellCoordinates object by deserializing it from a string.
	 */
	public NdDecTableCellCoordinates (String serializedValue) throws NdMetaphorModelException
	{
		deserializeValue (serializedValue);
	}
				
	/**
	 * Deserialize the NdDecTableCellCoordinates object from a string.
	 */
	private void deserializeValue (String serializedValue) 
	{
	    NdHmiSerializer now = new NdHmiSerializer ();
	    
	    try
	    {
	        // Tokens are read in the order serializeValue writes them. If fewer than three tokens
	        // come back, indexing fails outside the catch below.
	        String [] tokens = now.tokenizeString (serializedValue, SERIAL_DELIMITER);
	        this.row = Integer.valueOf (tokens [0]).intValue ();
	        this.column = Integer.valueOf (tokens [1]).intValue ();
	        this.actionIndex = Integer.valueOf (tokens [2]).intValue ();
	    }
	    catch (NumberFormatException e)
	    {
	        // The method has no throws clause, so NdMetaphorModelException is unchecked. Only
	        // number parsing errors are wrapped here.
	        throw new NdMetaphorModelException ("Can't deserialize NdDecTableCellCoordinates object. " + "Encountered NumberFormatException: " + e.getMessage ());
	    }
	}
	
	/**
	 * Serialize this coordinates object to a string.
	 * It is converted back into the object by the
	 * java.io.Externalizable.readExternal method.
	 */
	public String serializeValue ()
	{
	    // For example, row 3, column 5 and action 0 give "3_NDCOORD_5_NDCOORD_0". KEY_ALL is
	    // written as "-99", which Integer.valueOf reads back.
	    StringBuffer buffer = new StringBuffer (20); 
	    buffer.append (row);
	    buffer.append  (SERIAL_DELIMITER);
	    buffer.append (column);
	    buffer.append (SERIAL_DELIMITER);
	    buffer.append (actionIndex);
	    return buffer.toString ();
	}
	
	/**
	 * The same delimiter splits the string when reading it back. Changing it breaks strings
	 * already written with the old one.
	 */
	private static final String SERIAL_DELIMITER = "_NDCOORD_";
	 
	/**
	 * Deserialize this object's state from a java.io.ObjectInput stream.
	 */
	public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
	{
	    /* We send this object back and forth across the wire
	     * using a String representation. */
	    String serializedValue = (String) in.readObject ();
	    deserializeValue (serializedValue);
	}
	 
	/**
	 * Serialize this object's state onto a java.io.ObjectOutput stream.
	 */
	public void writeExternal (ObjectOutput out) throws IOException
	{
	    /* We send this object back and forth across the wire
	     * using a String representation. */
	    out.writeObject (serializeValue ());
	}
}
