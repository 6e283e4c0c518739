/*
 * Records a link's label, its path and the index of a content element, and converts them to and
 * from a three-part string. serializeValue writes label, path and index separated by SEP.
 * initialize splits such a string and hands the parts to updateValues. The String constructor and
 * readExternal both call initialize, and writeExternal sends the serializeValue string.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NdMetaphorInstanceLinkInfo implements NdHmiSerializableType, Externalizable{
    private String linkLabel;
    private String linkPath;
    /**
     * Stays -1 in an instance built with the no-argument constructor until it is set.
     */
    private int indexOfContentElement = -1;
    protected static final String SEP = "__ND_LINKINFO__";
    protected static final String NULL_VALUE="null";

    public NdMetaphorInstanceLinkInfo(String serialized)
    {
        initialize(serialized);
    }

    public NdMetaphorInstanceLinkInfo()
    {
        super();
    }

    protected void initialize(String serialized)
    {
        String[] values = new NdHmiSerializer().tokenizeString(serialized, SEP);
        updateValues(values);
    }

    /**
     * Needs at least three values or it throws ArrayIndexOutOfBoundsException. The text "null"
     * becomes null for label and path, including a label whose real text was "null". The third
     * value goes through Integer.parseInt: "-1" gives -1, and non-numeric text throws
     * NumberFormatException.
     */
    protected void updateValues(String[] values)
    {
        linkLabel = NULL_VALUE.equals(values[0]) ? null : values[0];
        linkPath = NULL_VALUE.equals(values[1]) ? null : values[1];
        indexOfContentElement = Integer.parseInt(values[2]);
    }

    public String getLinkLabel()
    {
        return linkLabel;
    }

    public void setLinkLabel(String linkLabel)
    {
        this.linkLabel = linkLabel;
    }

    public String getLinkPath()
    {
        return linkPath;
    }

    public void setLinkPath(String linkPath)
    {
        this.linkPath = linkPath;
    }

    public int getIndexOfContentElement()
    {
        return indexOfContentElement;
    }

    public void setIndexOfContentElement(int indexOfContentElement)
    {
        this.indexOfContentElement = indexOfContentElement;
    }

    public String serializeValue()
    {
        StringBuffer buf = new StringBuffer(300);
        // A null label or path is written as NULL_VALUE, so each field always has text between
        // separators. updateValues reads NULL_VALUE back as null.
        buf.append(linkLabel == null? NULL_VALUE: linkLabel);
        buf.append(SEP);
        buf.append(linkPath == null? NULL_VALUE: linkPath);
        buf.append(SEP);
        buf.append(indexOfContentElement);
        return(buf.toString());
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        initialize((String)in.readObject());
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(serializeValue());
    }
}
