package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The NdDecTableCellRange object is used to represent a range of cells
 * in the Decision Table layer.
 */
public class NdDecTableCellRange  implements NdHmiSerializableType, Externalizable
{
    /**
     * Represents a range consisting of rows.
     */
    public final static int RANGE_ROWS = 0;

    /**
     * Represents a range consisting of columns.
     */
    public final static int RANGE_COLUMNS = 1;

    /**
     * Represents a range consisting of independent cells, arranged in a
     * rectangular block.
     */
    public final static int RANGE_CELLS = 2;

    /**
     * Initialize the NdDecTableCellRange object with the specified location and extents.
     */
    public NdDecTableCellRange (NdDecTableCellCoordinates origin, int xExtent, int yExtent, int type)
    {
        this.origin = origin;
        this.xExtent = xExtent;
        this.yExtent = yExtent;
        this.type = type;
    }

    /**
     * Return the origin of the range object, which is specified as a NdDecTableCellCoordinates
     * object.
     */
    public NdDecTableCellCoordinates getOrigin ()
    {
        return origin;
    }

    
    /**
     * Return the type of range, which is one of the
     * <code>RANGE_</code> <i>xxx</i> constants.
     */
    public int getType ()
    {
        return type;
    }

    /**
     * Return the X extent of the range object.
     */
    public int getXExtent ()
    {
        return xExtent;
    }

    /**
     * Return the Y extent of the range object.
     */
    public int getYExtent ()
    {
        return yExtent;
    }

    /**
     * Generate an array consisting of all of the coordinates
     * covered by the range object, row by row starting at the origin.
     */
    public NdDecTableCellCoordinates [] getAllCoordinates ()
    {
        // The array holds xExtent * yExtent entries. A zero extent gives an empty array, and a
        // negative product throws NegativeArraySizeException.
        NdDecTableCellCoordinates [] coordinates = new NdDecTableCellCoordinates [xExtent * yExtent];
        int index = 0;

        // yExtent counts rows and xExtent counts columns. For origin (2,3) with xExtent 2 and
        // yExtent 2, the result is (2,3), (2,4), (3,3), (3,4). The two-argument constructor sets
        // each action index to 0, whatever the origin's index is.
        for (int row = 0; row < yExtent; row ++){
            for (int column = 0; column < xExtent; column ++)
            {
                coordinates [index ++] = new NdDecTableCellCoordinates (origin.getRow () + row, origin.getColumn () + column);
            }
        }
        return coordinates;
    }

    /**
     * Return true if the dimensions indicated in the other arguments are valid
     * according to the origin and type of this range.
     */
    public boolean isValid (int rows, int columns)
    {
        // The origin has to lie below the given row and column counts before the type-specific
        // check is made.
        if ((origin.getRow () < rows) && (origin.getColumn () < columns))
        {
            switch (type)
            {
                case RANGE_ROWS:
                    // A row range checks only its horizontal span. With origin column 2 and
                    // xExtent 3, the last column is 4, which is valid for 5 columns and invalid
                    // for 4.
                    if ((origin.getColumn () + xExtent - 1) >= columns)
                        return false;
                    break;
                case RANGE_COLUMNS:
                    // A column range checks only its vertical span against the row count.
                    if ((origin.getRow () + yExtent - 1) >= rows)
                        return false;
                    break;
                case RANGE_CELLS:
                    // A cell range passes only when neither extent is above 1.
                    if (xExtent > 1 || yExtent > 1)
                        return false;
                    break;
                default:
                    // Any type other than the three RANGE_ constants is invalid.
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The coordinates for the upper left hand corner of this object, that is,
     * the origin.
     */
    private NdDecTableCellCoordinates origin;

    /**
     * The extent of the range in the horizontal dimension.
     */
    private int xExtent;

    /**
     * The extent of the range in the vertical dimension.
     */
    private int yExtent;

    /**
     * The type of range.
     */
    private int type;

    /**
     * Create the NdDecTableCellRange object by deserializing it from a string.
     * This string will contain the representation of an NdDecTableCellRange object,
     * created using the serializeValue method.
     */
    public NdDecTableCellRange (String serializedValue)
    {
        deserializeValue (serializedValue);
    }
    

    /**
     * Serialize this NdDecTableCellRange object to a string.
     * It will be converted back into the NdDecTableCellRange object
     * by the java.io.Externalizable.readExternal method.
     * A delimiter string separates the individual portions of the
     * NdDecTableCellRange object within the single string.
     */
    public String serializeValue ()
    {
        StringBuffer buffer = new StringBuffer (20); 
        // The origin is embedded with its own "_NDCOORD_" delimiter, so splitting on "_NDRANGE_"
        // keeps it as one token. Example: "2_NDCOORD_3_NDCOORD_0_NDRANGE_2_NDRANGE_1_NDRANGE_0". A
        // null origin throws NullPointerException.
        buffer.append (origin.serializeValue ());
        buffer.append (SERIAL_DELIMITER);
        buffer.append (xExtent);
        buffer.append (SERIAL_DELIMITER);
        buffer.append (yExtent);
        buffer.append (SERIAL_DELIMITER);
        buffer.append (type);
        return buffer.toString ();
    }

    /**
     * Deserialize the NdDecTableCellRange object.
     */
    private void deserializeValue (String serializedValue) 
    {
        NdHmiSerializer serializer = new NdHmiSerializer ();

        try {
            String [] tokens = serializer.tokenizeString (serializedValue, SERIAL_DELIMITER);
            // Errors from parsing the origin are already NdMetaphorModelException and pass through
            // unchanged.
            this.origin = new NdDecTableCellCoordinates (tokens[0]);
            this.xExtent = Integer.valueOf (tokens [1]).intValue ();
            this.yExtent = Integer.valueOf (tokens [2]).intValue ();
            this.type = Integer.valueOf (tokens [3]).intValue ();
        }
        
        catch (NumberFormatException e) {
            throw new NdMetaphorModelException ("Can't deserialize NdDecTableCellRange object. " + "Encountered NumberFormatException: " + e.getMessage ());
        }
    }

    /**
     * This must not occur inside the serialized coordinates, which form the first token.
     */
    private static final String SERIAL_DELIMITER = "_NDRANGE_";
    
    /**
      * A constructor for use when externalizing this object. This
      * method should generally never be called directly.
      */
    public NdDecTableCellRange ()
    {
    }
     
    /**
     * Deserialize this object's state from a java.io.ObjectInput stream.
     */
    public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
    {
        /* We send this value back and forth across the wire 
         * using its string representation. */
        String serializedValue = (String) in.readObject ();
        deserializeValue (serializedValue);
    }
     
    /**
     * Serialize this object's state onto a java.io.ObjectOutput stream.
     */
    public void writeExternal (ObjectOutput out) throws IOException
    {
        /* We send this value back and forth across the wire 
         * using its string representation. */
        out.writeObject (serializeValue ());
    }

}
