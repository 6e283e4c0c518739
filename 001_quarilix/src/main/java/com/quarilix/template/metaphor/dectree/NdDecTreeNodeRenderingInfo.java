package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

/**
 * The class representing summarized rendering information about a node in the
 * decision tree model. This class has support for HMI serialization and
 * externalization.
 */
public class NdDecTreeNodeRenderingInfo implements NdHmiSerializableType,
        Externalizable
{
    // The label for the node:
    protected String label;
    // The label on the incoming link to this node:
    protected String incomingLinkLabel;
    // Whether or not this node represents node for the actions (true) or for
    // the conditions (false)
    protected boolean isActionNode;
    // The label summarizing actions (actions in case of action node or
    // conditions in case of condition node):
    protected String actionsLabel;
    // The currently selected condition group label for the outgoing links:
    protected String selectedGroup;
    // Difference types relative to corresponding nodes in previous versions of
    // the model:
    protected int diffNodeType = -1, diffLinkType = -1;
    // Exception pending from latest attempt to obtain rendering information for
    // this node (or null if everything is okay):
    protected NdMetaphorModelException exception;
    // Wether or not this node represents link node or a real condition node
    protected boolean isLink;

    /**
     * Returns label assigned to the node this object represents.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns type of node difference relative to previous version of the model.
     * 
     * @return the node difference type, -1 if not set
     */
    public int getDiffNodeType()
    {
        // -1 is the field default. Deserialization keeps it when the token reads "null".
        return diffNodeType;
    }

    /**
     * Returns type of link difference relative to previous version of the model.
     * 
     * @return the same convention as <code>getDiffNodeType</code>
     */
    public int getDiffLinkType()
    {
        return diffLinkType;
    }

    /**
     * Returns label defined on incoming link to the node this object represents.
     */
    public String getIncomingLinkLabel()
    {
        return incomingLinkLabel;
    }

    /**
     * Returns true if this node is action node, false if it is a condition node.
     */
    public boolean isActionNode()
    {
        return isActionNode;
    }

    /**
     * Returns the actions label limited to its first line.
     */
    public String getActionsLabel()
    {
        return getActionsLabel(true);
    }

    /**
     * Returns the label current for outgoing links for this node.
     */
    public String getSelectedConditionGroupLabelForOutgoingLinks()
    {
        return selectedGroup;
    }

    /**
     * Returns whether or not the node this information belongs to is a link
     */
    public boolean isLink()
    {
        return isLink;
    }

    /**
     * Returns the exception stored in this node or <code>null</code> if no
     * exception at the moment.
     */
    public NdMetaphorModelException getException()
    {
        return exception;
    }

    // Use '__ND_NRI__' as the separator in the serialized object:
    private static final String SEPARATOR = "__ND_NRI__";
    /**
     * This marker is written only for a null exception. A null label is appended as the text
     * "null" and is read back as that text, not as null.
     */
    private static final String NULL_TOKEN = "null";

    public String serializeValue()
    {
        NdHmiSerializer serializer = new NdHmiSerializer();
        StringBuffer buffer = new StringBuffer(100);
        // The field order here is the format parseSerializedValue reads by position. Labels must
        // not contain SEPARATOR, or every later token would shift. isLink comes last, so a string
        // with only eight tokens still parses, with isLink false.
        buffer.append(isActionNode ? 'T' : 'F').append(SEPARATOR).append(label).append(SEPARATOR).append(
                incomingLinkLabel).append(SEPARATOR).append(actionsLabel).append(SEPARATOR).append(
                selectedGroup).append(SEPARATOR).append(diffNodeType).append(SEPARATOR).append(
                diffLinkType).append(SEPARATOR).append(
                exception == null ? NULL_TOKEN : serializer.serializeException(exception)).append(SEPARATOR).append(
                isLink ? 'T' : 'F');

        return buffer.toString();
    }

    /**
     * The string must come from serializeValue. Its first character and at least eight tokens are
     * read.
     */
    public NdDecTreeNodeRenderingInfo(String value)
    {
        parseSerializedValue(value);
    }

    private static final String ELLIPSIS = "...";

    // Parses serialized information into this node rendering info object.
    // The Externalizable implementation is built on top of this serialized
    // representation.
    private void parseSerializedValue(String value)
    {
        NdHmiSerializer serializer = new NdHmiSerializer();
        // This uses the first character of the whole string, which is the 'T' or 'F' written as
        // token 0.
        isActionNode = value.charAt(0) == 'T';
        String[] tokens = serializer.tokenizeString(value, SEPARATOR);
        label = tokens[1];
        incomingLinkLabel = tokens[2];
        actionsLabel = tokens[3];
        selectedGroup = tokens[4];
        // The diff fields are written as ints, so "null" here leaves the default -1.
        if (!tokens[5].equals(NULL_TOKEN))
            diffNodeType = Integer.valueOf(tokens[5]).intValue();
        if (!tokens[6].equals(NULL_TOKEN))
            diffLinkType = Integer.valueOf(tokens[6]).intValue();
        // The exception text is turned back into an object by NdHmiSerializer and cast to
        // NdMetaphorModelException.
        exception = tokens[7].equals(NULL_TOKEN) ? null : (NdMetaphorModelException) serializer.deserializeException(tokens[7]);
        if (tokens.length > 8)
            isLink = tokens[8].charAt(0) == 'T';
        else
            isLink = false; // Default when the link flag is absent
    }

    // Needed for externalization
    public NdDecTreeNodeRenderingInfo()
    { /* empty */
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Externalized form is a single String object holding the serializeValue text, so both
        // forms share one parser.
        String serializedValue = (String) in.readObject();
        parseSerializedValue(serializedValue);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(serializeValue());
    }

    /**
     * Returns the actions/conditions label limited by the first line with
     * ellipses if there are more lines following by. E.g. if the actions label
     * contains string &quot;call(arg1, arg2);\nprintMessage(&quot;...&quot;)&quot;
     * then the limited string is &quot;call(arg1, arg2);...&quot;.
     * 
     * @param limited - true if the resulting label should be limited at the
     *        first line, false - to return the actions label unchanged
     */
    public String getActionsLabel(boolean limited)
    {
        if (limited)
        {
            // StringTokenizer skips empty lines. "x();\ny();" becomes "x();...", "a\n\nb" becomes
            // "a...", and "\nx();" counts one token and is returned unchanged, newline included.
            StringTokenizer lines = new StringTokenizer(actionsLabel, "\n");
            if (lines.countTokens() > 1)
                return new StringBuffer().append(lines.nextToken()).append(ELLIPSIS).toString();
        }
        // Otherwise return unchanged
        return actionsLabel;
    }
}
