/*
 * Represents a dotted local name as a singly linked chain, where each node holds one NdLocalName
 * and the rest of the path in subPath. The array constructors build the chain recursively from
 * index 0. getName and getPathElements walk it from head to tail, so {"a","b","c"} yields "a.b.c"
 * and {"a","b","c"}.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

import java.util.Vector;

public class NdLocalPath {
    private NdLocalName localName;
    private NdLocalPath subPath;

    /**
     * Wraps each string in an NdLocalName and keeps the order, so the result has the same length
     * as strs.
     */
    private static NdLocalName [] toNames (String strs[])
    {
        NdLocalName [] names;
        int cnt;

        cnt = strs.length;
        names = new NdLocalName [cnt];

        for (int i = 0; i < cnt; ++i) {
            names [i] = new NdLocalName (strs [i]);
        }

        return names;
    }

    /**
     * Takes name[offset] as this node's name and recurses with offset+1 until the array ends. An
     * empty array gives a single node with both fields null.
     */
    private NdLocalPath (NdLocalName name [], int offset)
    {
        int len;

        len = name.length;

        if (len > 0) {
            localName = name [offset];
        } else {
            localName = null;
        }

        ++offset;
        if (offset < len) {
            subPath = new NdLocalPath (name, offset);
        } else {
            subPath = null;
        }
    }

    NdLocalPath (NdLocalName localName, NdLocalPath subPath)
    {
        NdBaseObject.assert_ (this != this.subPath);

        this.localName = localName;
        this.subPath = subPath;
    }

    public NdLocalPath (NdLocalName name [])
    {
        this (name, 0);
    }

    public NdLocalPath (String strs[])
    {
        this (toNames (strs));
    }

    public NdLocalPath (NdLocalName localName)
    {
        this.localName = localName;
        this.subPath = null;
    }

    public NdLocalName getLocalName ()
    {
        return localName;
    }

    public NdLocalPath getSubPath ()
    {
        return subPath;
    }

    /**
     * A dot is written only between a non-null local name and a following sub-path. A node whose
     * name is null adds neither text nor a separator.
     */
    private void appendName (StringBuffer sb)
    {
        if (localName != null) {
            sb.append (localName.getName ());
        }

        if (subPath != null) {
            if (localName != null) {
                sb.append (".");
            }

            subPath.appendName (sb);
        }
    }

    public String getName ()
    {
        StringBuffer sb;

        sb = new StringBuffer ();
        appendName (sb);

        return sb.toString ();
    }

    /**
     * Null local names are skipped, so a path built from an empty array yields a zero-length
     * array.
     */
    private void collectElements (Vector vec)
    {
        if (localName != null) {
            vec.addElement (localName.getName ());
        }

        if (subPath != null) {
            subPath.collectElements (vec);
        }
    }

    public String [] getPathElements ()
    {
        Vector vec;
        String names [];

        vec = new Vector ();
        collectElements (vec);

        names = new String [vec.size ()];
        vec.copyInto (names);

        return names;
    }

    public String toString ()
    {
        return getName ();
    }
}
