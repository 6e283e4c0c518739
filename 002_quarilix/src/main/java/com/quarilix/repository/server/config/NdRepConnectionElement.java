/*
 * Holds one key and value pair as plain strings. It has a no-argument constructor and JavaBeans
 * getter and setter pairs, implements Serializable, and keeps no other state.
 */
package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepConnectionElement.
 */
public class NdRepConnectionElement implements Serializable
{
    /**
     * The key and value are independent; nothing here checks that either is set, so each stays
     * null until its setter runs.
     */
    private String connectionElementKey;
    private String connectionElementValue;

    /**
     * Constructor for class NdRepConnectionElement.
     */
    public NdRepConnectionElement()
    {
        super();
    }

    /**
     * Method getConnectionElementKey.
     *
     * @return
     */
    public String getConnectionElementKey()
    {
        return connectionElementKey;
    }

    /**
     * Method setConnectionElementKey.
     *
     * @param connectionElementKey
     */
    public void setConnectionElementKey(String connectionElementKey)
    {
        this.connectionElementKey = connectionElementKey;
    }

    /**
     * Method getConnectionElementValue.
     *
     * @return
     */
    public String getConnectionElementValue()
    {
        return connectionElementValue;
    }

    /**
     * Method setConnectionElementValue.
     *
     * @param connectionElementValue
     */
    public void setConnectionElementValue(String connectionElementValue)
    {
        this.connectionElementValue = connectionElementValue;
    }
}
