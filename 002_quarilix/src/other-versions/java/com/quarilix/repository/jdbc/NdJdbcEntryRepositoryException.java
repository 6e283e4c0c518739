package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryException;

/** 
 * NdJdbcEntryRepositoryException class
 * This repository exception class additionally holds the name of the entry
 * it refers to.
 */
public class NdJdbcEntryRepositoryException extends NdRepositoryException
{

    // PRIVATE instance variables

    private String entryName;


    /** 
     * NdJdbcEntryRepositoryException constructor
     * Initializes a new instance of the NdJdbcEntryRepositoryException class.
     * 
     * @param message the message
     */
    NdJdbcEntryRepositoryException(String message)
    {
        super(message);
    }


    /** 
     * NdJdbcEntryRepositoryException constructor
     * Initializes a new instance of the NdJdbcEntryRepositoryException class.
     * 
     * @param message the message
     * @param e the nested exception
     */
    NdJdbcEntryRepositoryException(String message, Throwable e)
        throws NdRepositoryException
    {
        super(message, e);
    }


    /** 
     * NdJdbcEntryRepositoryException constructor
     * Initializes a new instance of the NdJdbcEntryRepositoryException class.
     * 
     * @param message the message
     * @param entry the entry the exception refers to
     */
    NdJdbcEntryRepositoryException(String message, NdJdbcRepositoryEntry entry)
        throws NdRepositoryException
    {
        super(message);
        // The entry must not be null. Its name is read once here, so the exception keeps the name
        // the entry had when it was raised.
        entryName = entry.getName();
    }


    /** 
     * NdJdbcEntryRepositoryException constructor
     * Initializes a new instance of the NdJdbcEntryRepositoryException class.
     * 
     * @param message the message
     * @param entry the entry the exception refers to
     * @param e the nested exception
     */
    NdJdbcEntryRepositoryException(String message, NdJdbcRepositoryEntry entry,
                               Throwable e) throws NdRepositoryException
    {
        super(message, e);
        // Same rule as above: the entry must not be null.
        entryName = entry.getName();
    }


    /** 
     * getEntryName method
     * @return the entry name
     */
    public String getEntryName()
    {
        // Null when the exception was built without an entry.
        return entryName;
    }
}
