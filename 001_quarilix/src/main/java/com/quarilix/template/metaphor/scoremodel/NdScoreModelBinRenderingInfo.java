/*
 * Holds the display state of one score-model bin and turns it into a single string and back, so it
 * can travel through both the HMI serializer and Java externalization. serializeValue writes two
 * T/F flag characters followed by six fields joined by the separator, and parseValue reads that
 * layout back by position. Both writeExternal and readExternal go through these two methods, so a
 * change to the field order in one needs the same change in the other. getColumnIndex maps column
 * header names to the COL_ constants.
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

public class NdScoreModelBinRenderingInfo
    implements NdHmiSerializableType, Externalizable
{
    /**
     * Returned by getColumnIndex when the header name is not recognized.
     */
    public static final int COL_INVALID = -1;
    public static final int COL_LABEL = 0;
    public static final int COL_RANGE = 1;
    public static final int COL_DESCRIPTION = 2;
    public static final int COL_SCORE = 3;
    public static final int COL_UNEXPECTED = 4;
    public static final int COL_REASON_CODE = 5;
    public static final int COL_REASON_MSG = 6;
    public static final int COL_COUNT = 7;

    /**
     * Maps a column header name to its COL_ value. For example, "__ND_PartialScoreVH" gives 3, and
     * any unknown or null name gives -1. COL_RANGE is matched by the plain name "binding" rather
     * than by a VH name.
     */
    public static int getColumnIndex(String s)
    {
        if("__ND_BinLabelVH".equals(s))
            return 0;
        if("binding".equals(s))
            return 1;
        if("__ND_BindingDescriptionVH".equals(s))
            return 2;
        if("__ND_UnexpectedVH".equals(s))
            return 4;
        if("__ND_PartialScoreVH".equals(s))
            return 3;
        if("__ND_ReasonCodeVH".equals(s))
            return 5;
        return "__ND_ReasonCodeMessageVH".equals(s) ? 6 : -1;
    }


    /**
     * Looks up the difference type stored for the given key; HashMap.get gives null when the key
     * has no entry.
     */
    public Integer getDifferenceType(Integer integer)
    {
        return (Integer)mapDifferences.get(integer);
    }

    public boolean containsDifferences()
    {
        return mapDifferences.size() > 0;
    }

    public boolean isUnexpected()
    {
        return isUnexpected;
    }

    public boolean isAllOther()
    {
        return isAllOther;
    }

    public String getScoreWeight()
    {
        return scoreWeight;
    }

    public String getReasonCodeName()
    {
        return reasonCodeName;
    }

    public String getReasonMessage()
    {
        return reasonMessage;
    }

    public String getLabel()
    {
        return label;
    }

    public NdMetaphorModelException getException()
    {
        return exception;
    }

    // Two flag characters, then the fields separated by "__ND_CRI__"
    public String serializeValue()
    {
        NdHmiSerializer ndhmiserializer = new NdHmiSerializer();
        // With flags true and false and a score weight of "10", the result begins
        // "TF__ND_CRI__10__ND_CRI__", so after splitting, parts[0] holds only the flags.
        StringBuffer stringbuffer = new StringBuffer(100);
        stringbuffer.append(isUnexpected ? 'T' : 'F');
        stringbuffer.append(isAllOther ? 'T' : 'F');
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(scoreWeight);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(reasonCodeName);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(reasonMessage);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(label);
        stringbuffer.append("__ND_CRI__");
        stringbuffer.append(ndhmiserializer.serializeMap(mapDifferences));
        stringbuffer.append("__ND_CRI__");
        // The literal text "null" marks a missing exception, and parseValue checks for it before
        // deserializing.
        stringbuffer.append(exception != null ? ndhmiserializer.serializeException(exception) : "null");
        return stringbuffer.toString();
    }

    public NdScoreModelBinRenderingInfo(String s)
    {
        mapDifferences = new HashMap();
        parseValue(s);
    }

    private void parseValue(String s)
    {
        NdHmiSerializer ndhmiserializer = new NdHmiSerializer();
        // The flags are read directly from the first two characters, so the string must at least
        // carry the flag prefix, and parts[0] is then skipped.
        isUnexpected = s.charAt(0) == 'T';
        isAllOther = s.charAt(1) == 'T';
        String parts[] = ndhmiserializer.tokenizeString(s, "__ND_CRI__");
        scoreWeight = parts[1];
        reasonCodeName = parts[2];
        reasonMessage = parts[3];
        label = parts[4];
        // Rebuilds the differences map as a HashMap with Integer keys and values; the Class
        // objects are loaded once and cached in the static fields.
        mapDifferences = (HashMap)ndhmiserializer.deserializeMap(parts[5], hashMapClass != null ? hashMapClass : (hashMapClass = loadClass("java.util.HashMap")), integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")), integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")));
        exception = parts[6].equals("null") ? null : (NdMetaphorModelException)ndhmiserializer.deserializeException(parts[6]);
    }

    /**
     * Public no-argument constructor, which Externalizable needs in order to create the object
     * before readExternal fills it.
     */
    public NdScoreModelBinRenderingInfo()
    {
        mapDifferences = new HashMap();
    }

    /**
     * Expects exactly one String object, the form that writeExternal writes.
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

    protected boolean isUnexpected;
    protected boolean isAllOther;
    protected String scoreWeight;
    protected String reasonCodeName;
    protected String reasonMessage;
    protected String label;
    protected HashMap mapDifferences;
    protected NdMetaphorModelException exception;
    private static final String FIELD_SEPARATOR = "__ND_CRI__";
    private static final String NULL_TEXT = "null";
    static Class hashMapClass;
    static Class integerClass;

    /**
     * Turns a missing class into a NoClassDefFoundError, so a lookup failure surfaces as an Error
     * rather than as a checked exception.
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
