/*
 * Wraps a DAG node id string so it can be compared, hashed and serialized. equals and hashCode
 * depend only on the id, and every written form is the bare id. The public no-argument
 * constructor, which uses a default id, is what Externalizable needs to recreate an instance
 * before readExternal fills it.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class is used to encapsulate a unique DAG node id.
 */
public class NdDAGNodeHandle
    implements NdHmiSerializableType, Externalizable
{
    private String nodeId = null;
    private static final String DEFAULT_NODE_ID="_node0";

    public NdDAGNodeHandle()
    {
        this(DEFAULT_NODE_ID);
    }

    public NdDAGNodeHandle(String p_id)
    {
        setId(p_id);
    }

    public String getId()
    {
        return nodeId;
    }

    private void setId(String p_id)
    {
        nodeId = p_id;
    }

    /**
     * Both this and hashCode dereference nodeId, so a handle built with a null id throws
     * NullPointerException here.
     */
    public boolean equals(Object p_obj)
    {
        if( ! (p_obj instanceof NdDAGNodeHandle) )
        {
            return false;
        }
        else
        {
            return nodeId.equals( (((NdDAGNodeHandle)p_obj).nodeId) );
        }
    }

    public int hashCode(){
        return nodeId.hashCode();
    }

    public String serializeValue()
    {
        return nodeId;
    }


    public String toString()
    {
        return nodeId;
    }

    /**
     * Expects the String object that writeExternal wrote; any other object type fails with
     * ClassCastException.
     */
    public void readExternal( ObjectInput p_in )
        throws IOException, ClassNotFoundException
    {
        setId( (String) p_in.readObject() );
    }


    public void writeExternal( ObjectOutput p_out )
        throws IOException
    {
        p_out.writeObject( serializeValue() );
    }

}
