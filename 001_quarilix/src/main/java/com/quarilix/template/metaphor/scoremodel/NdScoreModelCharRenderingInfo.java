/*
 * Holds the display state of one score-model characteristic and turns it into a single string and
 * back for the HMI serializer and Java externalization. serializeValue writes three T/F flag
 * characters followed by six separated fields, and parseValue reads them back by position, so the
 * two methods must list the fields in the same order. Both writeExternal and readExternal pass
 * through this string form. getColumnIndex maps column header names to the three COL_ constants.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

public class NdScoreModelCharRenderingInfo
    implements NdHmiSerializableType, Externalizable
{
    public static final int COL_LABEL = 0;
    public static final int COL_SCORE = 1;
    public static final int COL_DESCRIPTION = 2;


    /**
     * Returns 0, 1 or 2 for the label, baseline score and description headers, and -1 for any
     * other name, including null.
     */
    public static int getColumnIndex(String s)
    {
        if("__ND_CharacteristicLabelVH".equals(s))
            return 0;
        if("__ND_BaselineScoreVH".equals(s))
            return 1;
        return "__ND_CharacteristicDescriptionVH".equals(s) ? 2 : -1;
    }


    /**
     * This flag travels as the third prefix character of the serialized form.
     */
    public boolean isChildrenBinContainVisualDiff()
    {
        return childrenBinContainVisualDiff;
    }

    public Integer getDifferenceType(Integer integer)
    {
        return (Integer)mapDifferences.get(integer);
    }

    /**
     * True when at least one key has a difference type recorded.
     */
    public boolean containsDifferences()
    {
        return mapDifferences.size() > 0;
    }

    public boolean isValid()
    {
        return isValid;
    }

    public boolean isOptional()
    {
        return isOptional;
    }

    public String getValidationErrors()
    {
        return validationErrors;
    }

    public String getBaseLineScore()
    {
        return baselineScore;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }

    public NdMetaphorModelException getException()
    {
        return exception;
    }

    // Three flag characters, then the fields separated by "__ND_CRI__"
    public String serializeValue()
    {
        NdHmiSerializer ndhmiserializer = new NdHmiSerializer();
        // With isValid true and the other flags false, the string begins "TFF__ND_CRI__"; a null
        // validationErrors is written as the text "null".
        StringBuffer stringbuffer = new StringBuffer(100);
        stringbuffer.append(isValid ? 'T' : 'F');
        stringbuffer.append(isOptional ? 'T' : 'F');
        stringbuffer.append(childrenBinContainVisualDiff ? 'T' : 'F');
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(validationErrors != null ? validationErrors : "null");
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(baselineScore);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(label);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(description);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(ndhmiserializer.serializeMap(mapDifferences));
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(exception != null ? ndhmiserializer.serializeException(exception) : "null");
        return stringbuffer.toString();
    }

    public NdScoreModelCharRenderingInfo(String s)
    {
        mapDifferences = new HashMap();
        parseValue(s);
    }

    private void parseValue(String s)
    {
        NdHmiSerializer ndhmiserializer = new NdHmiSerializer();
        // The three flags come straight from the first three characters, so parts[0], which holds
        // only those flags, is not read again.
        isValid = s.charAt(0) == 'T';
        isOptional = s.charAt(1) == 'T';
        childrenBinContainVisualDiff = s.charAt(2) == 'T';
        String parts[] = ndhmiserializer.tokenizeString(s, "__ND_CRI__");
        // Turns the text "null" back into a null reference, matching how serializeValue writes a
        // missing validationErrors.
        validationErrors = parts[1].equals("null") ? null : parts[1];
        baselineScore = parts[2];
        label = parts[3];
        description = parts[4];
        // Rebuilds the differences map as a HashMap with Integer keys and values, loading the
        // Class objects once into the static fields.
        mapDifferences = (HashMap)ndhmiserializer.deserializeMap(parts[5], hashMapClass != null ? hashMapClass : (hashMapClass = loadClass("java.util.HashMap")), integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")), integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")));
        exception = parts[6].equals("null") ? null : (NdMetaphorModelException)ndhmiserializer.deserializeException(parts[6]);
    }

    /**
     * Public no-argument constructor, which Externalizable needs before readExternal fills the
     * fields.
     */
    public NdScoreModelCharRenderingInfo()
    {
        mapDifferences = new HashMap();
    }

    /**
     * Reads back the single String that writeExternal writes.
     */
    public void readExternal(ObjectInput objectinput)
        throws IOException, ClassNotFoundException
    {
        parseValue((String)objectinput.readObject());
    }

    public void writeExternal(ObjectOutput objectoutput)
        throws IOException
    {
        objectoutput.writeObject(serializeValue());
    }

    protected boolean isValid;
    protected boolean isOptional;
    protected String validationErrors;
    protected String baselineScore;
    protected String label;
    protected String description;
    protected NdMetaphorModelException exception;
    protected boolean childrenBinContainVisualDiff;
    protected HashMap mapDifferences;
    private static final String FIELD_SEPARATOR = "__ND_CRI__";
    private static final String NULL_TEXT = "null";
    static Class hashMapClass;
    static Class integerClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so callers need not handle a
     * checked exception.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
