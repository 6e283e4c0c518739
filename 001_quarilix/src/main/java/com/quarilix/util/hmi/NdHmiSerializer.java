/*
 * Converts values to and from HMI protocol strings. serializeValue dispatches on the runtime type
 * to the array, vector, map and exception writers, which call back into serializeValue for each
 * item. The text carries no type, so deserializeValue takes the expected class and recurses into
 * the matching readers the same way. Every collection reader splits on its own delimiter with
 * tokenizeString and reads empty text as an empty collection. The class has no fields, so one
 * instance can serve any number of calls.
 */
package com.quarilix.util.hmi;

import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Turns values into the strings of the HMI protocol and back. A value whose class has a public
 * String constructor (the NdHmiSerializableType classes, String, the number and Boolean classes)
 * is read back through that constructor; arrays, vectors and maps join the strings of their items
 * with the delimiters of {@link NdHmiConstants}; null is written as {@link NdHmiConstants#HMI_NULL}.
 */
public class NdHmiSerializer implements NdHmiConstants
{
    public NdHmiSerializer()
    {
    }

    /**
     * Splits the string at each occurrence of the delimiter. Empty pieces are kept, so n
     * delimiters always give n + 1 tokens.
     */
    public String[] tokenizeString(String value, String delimiter)
    {
        return tokenizeString(value, delimiter, false);
    }

    /**
     * Splits the string at each occurrence of the delimiter, keeping empty pieces.
     *
     * @param noTokensWhenEmpty when true, an empty string gives no tokens rather than one empty
     *        token (the form of an empty list)
     */
    public String[] tokenizeString(String value, String delimiter, boolean noTokensWhenEmpty)
    {
        // Without the flag, "" gives one empty token [""]; with it, zero tokens, so an empty array
        // written as "" reads back with length 0.
        if (noTokensWhenEmpty && value.length() == 0)
        {
            return new String[0];
        }
        Vector tokens = new Vector();
        int start = 0;
        int end;
        // Trace: "a,,b" split on "," finds end=1 and adds "a" with start=2, then end=2 and adds ""
        // with start=3, then finds no more, and the tail adds "b", giving ["a","","b"]. Each
        // search resumes after the whole delimiter, so matches of a multi-character delimiter
        // never overlap.
        while ((end = value.indexOf(delimiter, start)) >= 0)
        {
            tokens.addElement(value.substring(start, end));
            start = end + delimiter.length();
        }
        // The text after the last delimiter is always added, so a trailing delimiter yields a
        // final empty token.
        tokens.addElement(value.substring(start));
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    public int deserializeInteger(String value)
    {
        // Surrounding whitespace is dropped; non-numeric text throws NumberFormatException to the
        // caller.
        return Integer.parseInt(value.trim());
    }

    public boolean deserializeBoolean(String value)
    {
        // Only "true", in any case, gives true; any other text, including "1", gives false.
        return Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * Writes the class name and the message of the exception; {@link #deserializeException}
     * rebuilds it through the class's String constructor.
     */
    public String serializeException(Throwable exception)
    {
        String message = exception.getMessage();
        // A null message is written as the null marker so the reader can tell it from an empty
        // message. Example: new IllegalStateException("x") becomes
        // "java.lang.IllegalStateException__ND_HMI_EXCEPTION__x".
        return exception.getClass().getName() + HMI_EXCEPTION_DELIMITER + (message == null ? HMI_NULL : message);
    }

    /**
     * Rebuilds an exception written by {@link #serializeException}. An exception class that
     * cannot be loaded or has no String constructor comes back as an NdWrappedRuntimeException
     * with the same message.
     */
    public Throwable deserializeException(String value)
    {
        // The split is at the first delimiter, so a message that itself holds the delimiter stays
        // whole. Text with no delimiter is taken entirely as the message, and no class is tried.
        int index = value.indexOf(HMI_EXCEPTION_DELIMITER);
        String className = index < 0 ? null : value.substring(0, index);
        String message = index < 0 ? value : value.substring(index + HMI_EXCEPTION_DELIMITER.length());
        if (HMI_NULL.equals(message))
        {
            message = null;
        }
        if (className != null)
        {
            try
            {
                // Class.forName(String) loads through the defining loader of this class, so the
                // exception class must be visible there.
                Class exceptionClass = Class.forName(className);
                // This check keeps a class named in the text that is not a Throwable from being
                // instantiated. Such names, load failures, a missing String constructor or a
                // constructor that throws all end in the wrapper below.
                if (Throwable.class.isAssignableFrom(exceptionClass))
                {
                    return (Throwable) exceptionClass.getConstructor(new Class[] {String.class}).newInstance(new Object[] {message});
                }
            }
            catch (Exception e)
            {
                // rebuilt below as a wrapped exception
            }
        }
        return new NdWrappedRuntimeException(message);
    }

    public String serializeArray(String[] values)
    {
        return serializeArray(values, HMI_ARRAY_DELIMITER);
    }

    /**
     * Joins the strings with the delimiter; a null array is written as the null marker and an
     * empty array as the empty string.
     */
    public String serializeArray(String[] values, String delimiter)
    {
        // A null array and an empty array stay distinct: null becomes the marker and empty becomes
        // "", which deserializeStringArray reads back as zero tokens.
        if (values == null)
        {
            return HMI_NULL;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                buffer.append(delimiter);
            }
            // Null items become the marker; deserializeStringArray turns them back into null.
            buffer.append(values[i] == null ? HMI_NULL : values[i]);
        }
        return buffer.toString();
    }

    public String[] deserializeStringArray(String value)
    {
        return deserializeStringArray(value, HMI_ARRAY_DELIMITER);
    }

    public String[] deserializeStringArray(String value, String delimiter)
    {
        // The marker as the whole text stands for a null array and is checked before tokenizing.
        if (HMI_NULL.equals(value))
        {
            return null;
        }
        String[] tokens = tokenizeString(value, delimiter, true);
        for (int i = 0; i < tokens.length; i++)
        {
            if (HMI_NULL.equals(tokens[i]))
            {
                tokens[i] = null;
            }
        }
        return tokens;
    }

    /**
     * Writes the rows with {@link NdHmiConstants#HMI_ROW_DELIMITER} between them, the strings of a
     * row joined with the given delimiter.
     */
    public String serialize2DArray(String[][] values, String delimiter)
    {
        if (values == null)
        {
            return HMI_NULL;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                // Rows are joined by the row delimiter and items by the given one. Example:
                // {{"a","b"},{"c"}} with "," gives "a,b__ND_HMI_ROW__c".
                buffer.append(HMI_ROW_DELIMITER);
            }
            buffer.append(serializeArray(values[i], delimiter));
        }
        return buffer.toString();
    }

    public String[][] deserialize2DStringArray(String value, String delimiter)
    {
        if (HMI_NULL.equals(value))
        {
            return null;
        }
        // The text is split into rows first and each row is then split on the item delimiter, so
        // the two delimiters must be different strings.
        String[] rows = tokenizeString(value, HMI_ROW_DELIMITER, true);
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            result[i] = deserializeStringArray(rows[i], delimiter);
        }
        return result;
    }

    public String serializeObjectArray(Object[] values)
    {
        if (values == null)
        {
            return HMI_NULL;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                buffer.append(HMI_OBJECT_DELIMITER);
            }
            // Each item goes through serializeValue, so items may be of any supported type,
            // including nested arrays.
            buffer.append(serializeValue(values[i]));
        }
        return buffer.toString();
    }

    /**
     * Reads an array written by {@link #serializeObjectArray}, each item as an object of the
     * given class.
     */
    public Object[] deserializeObjectArray(String value, Class itemClass)
    {
        if (HMI_NULL.equals(value))
        {
            return null;
        }
        String[] tokens = tokenizeString(value, HMI_OBJECT_DELIMITER, true);
        // For a primitive item class the array is made as Object[], because a primitive array
        // cannot be cast to Object[]; its slots then hold the boxed values from
        // deserializePrimitive.
        Object[] result = (Object[]) Array.newInstance(itemClass.isPrimitive() ? Object.class : itemClass, tokens.length);
        for (int i = 0; i < tokens.length; i++)
        {
            result[i] = deserializeValue(tokens[i], itemClass);
        }
        return result;
    }

    public String serializeVector(Vector values)
    {
        if (values == null)
        {
            return HMI_NULL;
        }
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        for (Enumeration e = values.elements(); e.hasMoreElements();)
        {
            // The post-increment puts a delimiter before every item except the first.
            if (count++ > 0)
            {
                buffer.append(HMI_VECTOR_DELIMITER);
            }
            buffer.append(serializeValue(e.nextElement()));
        }
        return buffer.toString();
    }

    public Vector deserializeVector(String value, Class itemClass)
    {
        if (HMI_NULL.equals(value))
        {
            return null;
        }
        String[] tokens = tokenizeString(value, HMI_VECTOR_DELIMITER, true);
        Vector result = new Vector(tokens.length);
        for (int i = 0; i < tokens.length; i++)
        {
            result.addElement(deserializeValue(tokens[i], itemClass));
        }
        return result;
    }

    public String serializeMap(Map map)
    {
        if (map == null)
        {
            return HMI_NULL;
        }
        StringBuffer buffer = new StringBuffer();
        for (Iterator i = map.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            // Every entry writes at least the key delimiter, so the buffer is non-empty after the
            // first entry and the entry delimiter goes before every later one.
            if (buffer.length() > 0)
            {
                buffer.append(HMI_ENTRY_DELIMITER);
            }
            buffer.append(serializeValue(entry.getKey()));
            buffer.append(HMI_KEY_DELIMITER);
            buffer.append(serializeValue(entry.getValue()));
        }
        return buffer.toString();
    }

    /**
     * Reads a map written by {@link #serializeMap} into a new map of the given class, with keys
     * and values of the given classes.
     */
    public Map deserializeMap(String value, Class mapClass, Class keyClass, Class valueClass)
    {
        if (HMI_NULL.equals(value))
        {
            return null;
        }
        Map result;
        try
        {
            // The map class needs an accessible no-argument constructor; any failure to create it
            // is wrapped in NdWrappedRuntimeException.
            result = (Map) mapClass.newInstance();
        }
        catch (Exception e)
        {
            throw new NdWrappedRuntimeException(e);
        }
        String[] entries = tokenizeString(value, HMI_ENTRY_DELIMITER, true);
        for (int i = 0; i < entries.length; i++)
        {
            // pair[0] is the key text and pair[1] the value text; each is read as its own class.
            String[] pair = tokenizeString(entries[i], HMI_KEY_DELIMITER);
            result.put(deserializeValue(pair[0], keyClass), deserializeValue(pair[1], valueClass));
        }
        return result;
    }

    /**
     * Returns the string form of any value: its own form for an NdHmiSerializableType, the forms
     * above for arrays, vectors, maps and exceptions, the null marker for null, and the value's
     * text otherwise.
     */
    public String serializeValue(Object value)
    {
        if (value == null)
        {
            return HMI_NULL;
        }
        // Checked first, so such a class writes its own form even if it is also an array, Vector,
        // Map or Throwable.
        if (value instanceof NdHmiSerializableType)
        {
            return ((NdHmiSerializableType) value).serializeValue();
        }
        // The order matters: a String[][] is also an Object[] and a String[], and a String[] is
        // also an Object[]. Testing the narrower types first keeps the array and row delimiters
        // that deserializeStringArray and deserialize2DStringArray expect.
        if (value instanceof String[][])
        {
            return serialize2DArray((String[][]) value, HMI_ARRAY_DELIMITER);
        }
        if (value instanceof String[])
        {
            return serializeArray((String[]) value);
        }
        if (value instanceof Object[])
        {
            return serializeObjectArray((Object[]) value);
        }
        // Primitive arrays such as int[] are not Object[], so their items are boxed by Array.get
        // and written as an object array. Example: int[]{1,2} becomes "1__ND_HMI_OBJECT__2", which
        // the isArray branch of deserializeValue reads back for int[].class.
        if (value.getClass().isArray())
        {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++)
            {
                items[i] = Array.get(value, i);
            }
            return serializeObjectArray(items);
        }
        if (value instanceof Vector)
        {
            return serializeVector((Vector) value);
        }
        if (value instanceof Map)
        {
            return serializeMap((Map) value);
        }
        if (value instanceof Throwable)
        {
            return serializeException((Throwable) value);
        }
        // Numbers, Boolean and Character write their toString text, which deserializePrimitive
        // parses back.
        return value.toString();
    }

    /**
     * Reads a value of the given class from its string form: primitives and strings directly,
     * arrays item by item, and any other class through its public String constructor.
     */
    public Object deserializeValue(String value, Class valueClass)
    {
        // A primitive class is handled before the null check, so it never yields null. Even the
        // null marker is handed to the parser, which, for int, throws NumberFormatException.
        if (valueClass.isPrimitive())
        {
            return deserializePrimitive(value, valueClass);
        }
        if (value == null || HMI_NULL.equals(value))
        {
            return null;
        }
        // A parameter declared as Object always receives the raw String.
        if (valueClass == String.class || valueClass == Object.class)
        {
            return value;
        }
        if (valueClass == String[].class)
        {
            return deserializeStringArray(value);
        }
        if (valueClass == String[][].class)
        {
            return deserialize2DStringArray(value, HMI_ARRAY_DELIMITER);
        }
        if (valueClass.isArray())
        {
            // This uses the object delimiter to match serializeObjectArray. The array is created
            // with the real component type, so Array.set unboxes values into primitive arrays.
            String[] tokens = tokenizeString(value, HMI_OBJECT_DELIMITER, true);
            Object result = Array.newInstance(valueClass.getComponentType(), tokens.length);
            for (int i = 0; i < tokens.length; i++)
            {
                Array.set(result, i, deserializeValue(tokens[i], valueClass.getComponentType()));
            }
            return result;
        }
        // The wrapper classes are parsed like their primitives; Character has no String
        // constructor and could not take the generic path below.
        if (valueClass == Integer.class || valueClass == Boolean.class || valueClass == Long.class
            || valueClass == Double.class || valueClass == Float.class || valueClass == Short.class
            || valueClass == Byte.class || valueClass == Character.class)
        {
            return deserializePrimitive(value, valueClass);
        }
        try
        {
            // Any other class needs a public constructor taking one String, as
            // NdHmiSerializableType classes provide.
            Constructor constructor = valueClass.getConstructor(new Class[] {String.class});
            return constructor.newInstance(new Object[] {value});
        }
        catch (InvocationTargetException e)
        {
            // A failure inside the constructor is unwrapped so callers see it rather than the
            // reflection wrapper: runtime exceptions are rethrown as they are, checked ones
            // wrapped.
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            throw new NdWrappedRuntimeException(cause);
        }
        catch (Exception e)
        {
            // Covers a missing constructor, an abstract class or an inaccessible constructor, and
            // reports the class and the text.
            throw new NdWrappedRuntimeException("Can't deserialize a " + valueClass.getName() + " value: " + value, e);
        }
    }

    private Object deserializePrimitive(String value, Class valueClass)
    {
        // Each parser below throws NumberFormatException on text it cannot read.
        String text = value.trim();
        if (valueClass == Integer.TYPE || valueClass == Integer.class)
        {
            return Integer.valueOf(deserializeInteger(text));
        }
        if (valueClass == Boolean.TYPE || valueClass == Boolean.class)
        {
            return Boolean.valueOf(deserializeBoolean(text));
        }
        if (valueClass == Long.TYPE || valueClass == Long.class)
        {
            return Long.valueOf(text);
        }
        if (valueClass == Double.TYPE || valueClass == Double.class)
        {
            return Double.valueOf(text);
        }
        if (valueClass == Float.TYPE || valueClass == Float.class)
        {
            return Float.valueOf(text);
        }
        if (valueClass == Short.TYPE || valueClass == Short.class)
        {
            return Short.valueOf(text);
        }
        if (valueClass == Byte.TYPE || valueClass == Byte.class)
        {
            return Byte.valueOf(text);
        }
        // Reached for char and Character; it takes the first character of the untrimmed text, so
        // leading whitespace is kept, and empty text throws StringIndexOutOfBoundsException.
        return Character.valueOf(value.charAt(0));
    }
}
