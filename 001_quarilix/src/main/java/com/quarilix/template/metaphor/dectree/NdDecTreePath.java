package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;
import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The path to a node in the decision tree starting from the tree's root,
 * represented as an array of child indexes. The root path is an array of
 * length <b>1</b> with the single value &quot;-1&quot;.
 * <p>
 * This class has HMI serializable type support and is externalizable.
 * <p>
 * <b>Note to be used in its current form this class requires synchronization of
 * decision tree model with the Path object instances used.</b>
 */
public class NdDecTreePath extends NdDAGNodeHandle implements
        NdHmiSerializableType, Externalizable
{
    // The array of indexes. If it is null then the path is not defined.
    private int[] pathIndexes = null;
    // The root node indexes:
    private static final int[] ROOT_INDEXES =
    { -1 };

    /**
     * Accepts a tree node and constructs this path to that node. It goes up the
     * tree until it reaches the root and then fills the path array backwards.
     * It relies on <code>getIndexInParentNode()</code> method and as such
     * should be synchronized with the model.
     */
    public NdDecTreePath(NdDecTreePathNode node)
    {
        // First compute the depth:
        int nodeDepth = 0;
        // Depth is the number of parent steps up to the root. The root itself has depth 0 and gets
        // the shared ROOT_INDEXES.
        NdDecTreePathNode step = node;
        while (!step.isRootNode())
        {
            ++nodeDepth;
            step = step.getParentTreePathNode();
        }
        // if it is root node the only thing to do is to set rootIndexes:
        if (nodeDepth == 0)
            pathIndexes = ROOT_INDEXES;
        else
        {
            pathIndexes = new int[nodeDepth];
            // Now assign the indexes from the leaf up:
            step = node;
            // The array is filled from the leaf end backwards. For a node that is child 1 of child
            // 0 of the root, the result is {0, 1}, without the -1 root marker.
            for (int i = nodeDepth - 1; i >= 0; --i)
            {
                pathIndexes[i] = step.getIndexInParentNode();
                step = step.getParentTreePathNode();
            }
        }
    }

    /**
     * A-path-plus (extended) constructor. Creates path from another path
     * extending it by the index of the leaf node in its parent.
     */
    public NdDecTreePath(NdDecTreePath parent, NdDecTreePathNode leaf)
    {
        // Create instance of path creating an array with necessary extension of
        // the parent's path array
        // first of all get the length of the path indexes to extend:
        int[] parentPathIndexes = parent.pathIndexes;
        // The parent's indexes are copied into a new array, so the new path shares no array with
        // the parent.
        int pathLength = parent.isRoot() ? 0 : parentPathIndexes.length;
        pathIndexes = new int[pathLength + 1];
        // copy over the indexes:
        System.arraycopy(parentPathIndexes, 0, pathIndexes, 0, pathLength);
        pathIndexes[pathLength] = leaf.getIndexInParentNode();
    }

    /**
     * This is a convenience/default public constructor creating path instance
     * representing root node.
     */
    public NdDecTreePath()
    {
        // ROOT_INDEXES is one shared array for every root path. Modifying what getPathIndexes
        // returns would change all root paths.
        pathIndexes = ROOT_INDEXES;
    }

    /**
     * Creates this path from a copy of the specified indexes; an empty array
     * gives the root path.
     */
    public NdDecTreePath(int[] pathIndexes)
    {
        // An empty array stands for the root. Other arrays are copied, so later changes by the
        // caller do not affect this path.
        if (pathIndexes.length == 0)
            this.pathIndexes = ROOT_INDEXES;
        else
        {
            // Duplicate paths object to avoid clients to modify the paths:
            this.pathIndexes = new int[pathIndexes.length];
            System.arraycopy(pathIndexes, 0, this.pathIndexes, 0, pathIndexes.length);
        }
    }

    /**
     * Constructor form internal string serialization. This is a serializable
     * type support.
     */
    public NdDecTreePath(String serializedPathIndexes) throws NdMetaphorModelException
    {
        parseValue(serializedPathIndexes);
    }

    private static final String SEPARATOR = "_ND_PATH_";

    /**
     * The string from serializeValue is split on SEPARATOR. "0_ND_PATH_2" gives {0, 2}, and "-1"
     * gives the root. Bad numbers are rethrown as NdMetaphorModelException.
     */
    private void parseValue(String serializedPathIndexes)
    {
        // parse indexes into indexes array:
        NdHmiSerializer serializer = new NdHmiSerializer();
        try
        {
            String[] indexes = serializer.tokenizeString(serializedPathIndexes, SEPARATOR);
            // Transfer indexes to local array:
            pathIndexes = new int[indexes.length];
            for (int i = 0; i < indexes.length; ++i)
                pathIndexes[i] = Integer.valueOf(indexes[i]).intValue();
        }
        catch (NumberFormatException e)
        {
            throw new NdMetaphorModelException("Can't deserialize NdDecTreePath object. "
                    + "Encountered NumberFormatException: " + e.getMessage());
        }
    }

    /**
     * Returns indexes representing this path object. Note the internal array of
     * indexes is returned and is not supposed to be modified by the users.
     */
    public int[] getPathIndexes()
    {
        // The array returned is the internal one, possibly the shared ROOT_INDEXES. Callers must
        // treat it as read only.
        return pathIndexes;
    }

    /**
     * Returns true if this represents root path.
     */
    public boolean isRoot()
    {
        // A null array means an undefined path, which is never the root.
        return pathIndexes != null && pathIndexes.length == 1 && pathIndexes[0] == -1;
    }

    /**
     * Traverses the tree model returning the node corresponding to this path.
     * 
     * @param treePathModel is path model to be used for lookup
     */
    public NdDecTreePathNode locateNode(NdDecTreePathModel treePathModel)
    {
        // The model's root DAG node is cast, so it must also implement NdDecTreePathNode.
        return locateNodeFrom((NdDecTreePathNode) treePathModel.getRootNode());
    }

    /**
     * Walks up from the specified contextNode to the root of its tree and
     * returns the node corresponding to this path starting from that root.
     * 
     * @param contextNode is any node belonging to context tree model
     */
    public NdDecTreePathNode locateNodeAbsolute(NdDecTreePathNode contextNode)
    {
        // The walk first climbs to the root, so the result does not depend on which node of the
        // tree was passed.
        NdDecTreePathNode root = contextNode;
        while (!root.isRootNode())
            root = root.getParentTreePathNode();
        return locateNodeFrom(root);
    }

    /**
     * Returns the node corresponding to this path treating the specified
     * contextNode as the starting node of this path.
     * 
     * @param contextNode is any node belonging to context tree model
     */
    public NdDecTreePathNode locateNodeRelative(NdDecTreePathNode contextNode)
    {
        // The indexes are applied from contextNode downward, as if contextNode were the root.
        return locateNodeFrom(contextNode);
    }

    /**
     * Returns parent path (the whole path with the path leaf index removed), the
     * root path if the path consists of a single index, or null if the path
     * is not defined.
     */
    public NdDecTreePath getParentPath()
    {
        // {0, 2} gives {0}, {0} gives the root, and the root {-1} also gives the root, because it
        // has length 1.
        if (pathIndexes != null)
        {
            NdDecTreePath parentPath = new NdDecTreePath();
            // Now assign received parent path node the necessary indexes:
            if (pathIndexes.length > 1)
            {
                int[] parentPathIndexes = new int[pathIndexes.length - 1];
                System.arraycopy(pathIndexes, 0, parentPathIndexes, 0, pathIndexes.length - 1);
                parentPath.pathIndexes = parentPathIndexes;
            }
            else
                parentPath.pathIndexes = ROOT_INDEXES;

            return parentPath;
        }
        return null;
    }

    /**
     * Returns index under which this path leaf is located in the parent's node
     * or -1 if it's root path (&quot;-1&quot;)
     */
    public int getLeafIndex()
    {
        // For the root this returns its own -1 entry.
        if (pathIndexes != null && pathIndexes.length > 0)
            return pathIndexes[pathIndexes.length - 1];
        return -1;
    }

    // Special complimentary method to check if there might be a possibility that
    // another object is compatable index-wise:
    private boolean hasCompatibleIndexes(Object another)
    {
        // This returns true only for another NdDecTreePath whose array is null exactly when this
        // one is null.
        if (another != null && another instanceof NdDecTreePath)
        {
            int[] anotherIndexes = ((NdDecTreePath) another).pathIndexes;
            if (pathIndexes == null)
                return anotherIndexes == null;
            else if (anotherIndexes == null)
                return false;
            else
                return true;
        }
        return false;
    }

    /**
     * Returns true if this path is equal to the other path.
     */
    public boolean equals(Object another)
    {
        if (!hasCompatibleIndexes(another))
            return false;
        // cast to path object:
        int[] anotherIndexes = ((NdDecTreePath) another).pathIndexes;
        // Paths are equal only when they have the same length and the same index at every depth.
        if (anotherIndexes.length != pathIndexes.length)
            return false;

        for (int i = 0; i < pathIndexes.length; ++i)
            if (pathIndexes[i] != anotherIndexes[i])
                return false;

        return true;
    }

    /**
     * Returns true if this path starts with the indexes of the specified path
     * or the specified path is the root path.
     */
    public boolean extendsFrom(NdDecTreePath remoteParent)
    {
        if (!hasCompatibleIndexes(remoteParent))
            return false;
        // The root matches as a prefix of any path, because non-root paths do not store the -1
        // marker. {0, 1} extends from {0} and from itself; {0} does not extend from {0, 1}.
        if (remoteParent.isRoot())
            return true;
        int[] parentIndexes = remoteParent.pathIndexes;
        if (parentIndexes.length > pathIndexes.length)
            return false;
        for (int i = 0; i < parentIndexes.length; ++i)
            if (pathIndexes[i] != parentIndexes[i])
                return false;

        return true;
    }

    // Traverses the tree model returning the node corresponding to this path
    // starting from the node rootNode.
    private NdDecTreePathNode locateNodeFrom(NdDecTreePathNode rootNode)
    {
        NdDecTreePathNode node = rootNode;
        // Walk down using the indexes array:
        if (pathIndexes != null && pathIndexes.length != 0 && pathIndexes[0] != -1)
            for (int i = 0; i < pathIndexes.length && node != null; ++i)
                node = node.getChildNodeAt(pathIndexes[i]);

        return node;
    }

    public String serializeValue()
    {
        // Create a string with indexes separated by specific separator
        StringBuffer buffer = new StringBuffer(20);
        // {0, 2} is written as "0_ND_PATH_2", and the root as "-1". parseValue reverses this.
        for (int i = 0; i < pathIndexes.length; ++i)
        {
            if (i > 0)
                buffer.append(SEPARATOR);
            buffer.append(pathIndexes[i]);
        }
        return buffer.toString();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(20);
        buffer.append('[');
        // For display only: {0, 2} prints as "[0 2]". Use serializeValue for a form that can be
        // parsed.
        for (int i = 0; i < pathIndexes.length; ++i)
        {
            buffer.append(pathIndexes[i]);
            if (i < pathIndexes.length - 1)
                buffer.append(' ');
        }
        buffer.append(']');
        return buffer.toString();
    }

    // Externalization interface:
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // This reads back the single String written by writeExternal and parses it as in the
        // String constructor.
        String serializedPathIndexes = (String) in.readObject();
        parseValue(serializedPathIndexes);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(serializeValue());
    }
}
