package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepConnectionCnx.
 */
public class NdRepConnectionCnx implements Serializable
{
    private String repositoryKey;
    private NdRepConnectionElement[] connectionElements;

    /**
     * Constructor for class NdRepConnectionCnx.
     */
    public NdRepConnectionCnx()
    {
        super();
    }

    /**
     * Method getRepositoryKey.
     *
     * @return
     */
    public String getRepositoryKey()
    {
        return repositoryKey;
    }

    /**
     * Method setRepositoryKey.
     *
     * @param repositoryKey
     */
    public void setRepositoryKey(String repositoryKey)
    {
        this.repositoryKey = repositoryKey;
    }

    /**
     * Method getConnectionElement.
     *
     * @return
     */
    public NdRepConnectionElement[] getConnectionElement()
    {
        // Returns the stored array itself, not a copy, so a caller's changes to its slots show
        // here. It is null until set.
        return connectionElements;
    }

    /**
     * Method setConnectionElement.
     *
     * @param connectionElements
     */
    public void setConnectionElement(NdRepConnectionElement[] connectionElements)
    {
        this.connectionElements = connectionElements;
    }

    /**
     * Method getConnectionElement.
     *
     * @param index
     * @return
     */
    public NdRepConnectionElement getConnectionElement(int index)
    {
        // The index must lie in 0..length-1, or ArrayIndexOutOfBoundsException is thrown. A
        // NullPointerException results if no array was set.
        return connectionElements[index];
    }

    /**
     * Method setConnectionElement.
     *
     * @param index
     * @param element
     */
    public void setConnectionElement(int index, NdRepConnectionElement element)
    {
        // Writes into the current array in place. The array never grows, so the index must already
        // be in range.
        this.connectionElements[index] = element;
    }
}
