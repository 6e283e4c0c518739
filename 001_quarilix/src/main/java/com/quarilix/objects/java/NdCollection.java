package com.quarilix.objects.java;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Names of the rule language's collection types. A collection class is named by its signature,
 * the name of its Java collection type followed by its element types in angle brackets, for
 * example <code>com.quarilix.objects.java.NdModifiableIndexedCollection&lt;Customer&gt;</code>;
 * the user sees its display name, here <code>array of Customer</code>. Fixed arrays are
 * {@link NdIndexedCollection}s, arrays {@link NdModifiableIndexedCollection}s and associations
 * (<code>association from Key to Value</code>) {@link NdKeyedCollection}s.
 */
public class NdCollection
{
    private static final String INDEXED = NdIndexedCollection.class.getName();
    private static final String MODIFIABLE_INDEXED = NdModifiableIndexedCollection.class.getName();
    private static final String KEYED = NdKeyedCollection.class.getName();

    private NdCollection()
    {
    }

    /**
     * The signature of a collection of the given type holding the given element type.
     */
    public static String getCollectionClassSignature(Class collectionClass, String containedTypeName)
    {
        return collectionClass.getName() + "<" + containedTypeName + ">";
    }

    /**
     * Whether the name is the signature of a collection class.
     */
    public static boolean isCollectionName(String name)
    {
        return name != null && typeArguments(name) != null;
    }

    /**
     * The element type of a collection signature (for an association, its value type); null for a
     * name that is no signature.
     */
    public static String getContainedTypeNameFromCollectionClassSignature(String signature)
    {
        String[] arguments = typeArguments(signature);
        return arguments != null ? arguments[arguments.length - 1] : null;
    }

    /**
     * The display name of a collection signature; any other name is given back as it is.
     */
    public static String getCollectionDisplayName(String name)
    {
        String[] arguments = typeArguments(name);
        if (arguments == null)
        {
            return name;
        }
        String collection = name.substring(0, name.indexOf('<'));
        if (collection.equals(KEYED))
        {
            return "association from " + getCollectionDisplayName(arguments[0]) + " to "
                + getCollectionDisplayName(arguments[1]);
        }
        return (collection.equals(INDEXED) ? "fixed array of " : "array of ") + getCollectionDisplayName(arguments[0]);
    }

    /**
     * The signature of a collection display name; null for a name that names no collection.
     */
    public static String getCollectionNameFromDisplayName(String displayName)
    {
        if (displayName == null)
        {
            return null;
        }
        Vector tokens = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(displayName);
        while (tokenizer.hasMoreTokens())
        {
            tokens.addElement(tokenizer.nextToken());
        }
        int[] position = { 0 };
        String signature = parseDisplayName(tokens, position, false);
        return signature != null && position[0] == tokens.size() && isCollectionName(signature) ? signature : null;
    }

    /**
     * Reads one type from the tokens at the position, leaving the position after it: a collection
     * (as a signature) or a name running to the end, or to "to" inside an association key. Null
     * when the tokens are no type.
     */
    private static String parseDisplayName(Vector tokens, int[] position, boolean endAtTo)
    {
        int start = position[0];
        if (matches(tokens, start, "fixed", "array", "of"))
        {
            position[0] = start + 3;
            String element = parseDisplayName(tokens, position, endAtTo);
            return element != null ? INDEXED + "<" + element + ">" : null;
        }
        if (matches(tokens, start, "array", "of", null))
        {
            position[0] = start + 2;
            String element = parseDisplayName(tokens, position, endAtTo);
            return element != null ? MODIFIABLE_INDEXED + "<" + element + ">" : null;
        }
        if (matches(tokens, start, "association", "from", null))
        {
            position[0] = start + 2;
            String key = parseDisplayName(tokens, position, true);
            if (key == null || position[0] >= tokens.size() || !"to".equals(tokens.elementAt(position[0])))
            {
                return null;
            }
            position[0]++;
            String value = parseDisplayName(tokens, position, endAtTo);
            return value != null ? KEYED + "<" + key + "," + value + ">" : null;
        }
        StringBuffer name = new StringBuffer();
        int end = start;
        while (end < tokens.size() && !(endAtTo && "to".equals(tokens.elementAt(end))))
        {
            if (name.length() > 0)
            {
                name.append(' ');
            }
            name.append(tokens.elementAt(end++));
        }
        position[0] = end;
        return name.length() > 0 ? name.toString() : null;
    }

    private static boolean matches(Vector tokens, int start, String first, String second, String third)
    {
        return start + 1 < tokens.size() && first.equals(tokens.elementAt(start)) && second.equals(tokens.elementAt(start + 1))
            && (third == null || (start + 2 < tokens.size() && third.equals(tokens.elementAt(start + 2))));
    }

    /**
     * The element types of a collection signature (two for an association, else one), or null
     * for a name that is no signature.
     */
    private static String[] typeArguments(String name)
    {
        int open = name.indexOf('<');
        if (open < 0 || !name.endsWith(">"))
        {
            return null;
        }
        String collection = name.substring(0, open);
        boolean keyed = collection.equals(KEYED);
        if (!keyed && !collection.equals(INDEXED) && !collection.equals(MODIFIABLE_INDEXED))
        {
            return null;
        }
        String inner = name.substring(open + 1, name.length() - 1);
        int depth = 0;
        int comma = -1;
        for (int i = 0; i < inner.length(); i++)
        {
            char c = inner.charAt(i);
            if (c == '<')
            {
                depth++;
            }
            else if (c == '>')
            {
                depth--;
            }
            else if (c == ',' && depth == 0 && comma < 0)
            {
                comma = i;
            }
        }
        if (keyed)
        {
            return comma > 0 ? new String[] { inner.substring(0, comma), inner.substring(comma + 1) } : null;
        }
        return comma < 0 && inner.length() > 0 ? new String[] { inner } : null;
    }
}
