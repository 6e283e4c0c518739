package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.util.Date;
import java.util.Hashtable;

/**
 * NdJdbcRepositoryAccessor is JDBC repository accessor.
 */
public interface NdJdbcRepositoryAccessor {

    /**
     * Open connection.
     * @param connection JDBC repository connection
     * @throws NdRepositoryException NdRepositoryException will be thrown if connection can not be opened
     */
    void openConnection(NdJdbcRepositoryConnection connection) throws NdRepositoryException;

    /**
     * Open connection.
     * @param configTable connection configTable
     * @throws NdRepositoryException NdRepositoryException will be thrown if connection can not be opened
     */
    void openConnection(Hashtable configTable) throws NdRepositoryException;

    /**
     * Close connection.
     * @throws NdRepositoryException NdRepositoryException will be thrown if connection can not be closed
     */
    void closeConnection() throws NdRepositoryException;

    /**
     * Returns repository key.
     * @return repository key
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    Object getRepositoryKey() throws NdRepositoryException;

    /**
     * Returns children of parent directory.
     * @param jdbcRepositoryDirectory parent directory
     * @return children of parent directory
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    NdJdbcRepositoryEntry[] getEntries(NdJdbcRepositoryDirectory jdbcRepositoryDirectory) throws NdRepositoryException;

    /**
     * Adds a new directory and returns its key.
     * @param parentDirectory parent directory
     * @param jdbcRepositoryDirectory directory
     * @param attributes directory attributes
     * @return key
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    Object addDirectory(NdJdbcRepositoryDirectory parentDirectory, NdJdbcRepositoryDirectory jdbcRepositoryDirectory, NdRepositoryEntryAttribute[] attributes)
    throws NdRepositoryException;

    /**
     * Removes directory. Directory must be empty.
     * @param jdbcRepositoryDirectory directory
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    void removeDirectory(NdJdbcRepositoryDirectory jdbcRepositoryDirectory) throws NdRepositoryException;

    /**
     * Addes a new item and returns its key.
     * @param parentDirectory parent directory
     * @param jdbcRepositoryItem item
     * @param item array containing item content
     * @param attributes item attributes
     * @return key
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    Object addItem(NdJdbcRepositoryDirectory parentDirectory, NdJdbcRepositoryItem jdbcRepositoryItem, byte[] item, NdRepositoryEntryAttribute[] attributes)
    throws NdRepositoryException;

    /**
     * Removes item.
     * @param jdbcRepositoryItem item
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    void removeItem(NdJdbcRepositoryItem jdbcRepositoryItem) throws NdRepositoryException;

    /**
     * Returns entry attributes for specific entry.
     * @param jdbcRepositoryEntry entry
     * @param attributeNames attribute names
     * @return entry attributes for specific entry
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    NdRepositoryEntryAttribute[] getEntryAttributes(NdJdbcRepositoryEntry jdbcRepositoryEntry, String[] attributeNames)
    throws NdRepositoryException;

    /**
     * Returns entry attributes for specific entry.
     * @param jdbcRepositoryEntry entry
     * @return entry attributes for specific entry
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    NdRepositoryEntryAttribute[] getEntryAttributes(NdJdbcRepositoryEntry jdbcRepositoryEntry)
    throws NdRepositoryException;

    /**
     * Sets attributes for specific entry.
     * @param jdbcRepositoryEntry entry
     * @param attributes entry attributes
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    void setEntryAttributes(NdJdbcRepositoryEntry jdbcRepositoryEntry, NdRepositoryEntryAttribute[] attributes)
    throws NdRepositoryException;

    /**
     * Returns an entry with the given name in specified parent directory.
     * @param parentDirectory parent directory
     * @param name name
     * @return entry with the given name in specified parent directory
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    NdJdbcRepositoryEntry lookupEntry(NdJdbcRepositoryDirectory parentDirectory, String name)
    throws NdRepositoryException;

    /**
     * Returns date when item was last modified.
     * @param jdbcRepositoryItem item
     * @return date when item was last modified.
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    Date getLastModified(NdJdbcRepositoryItem jdbcRepositoryItem)  throws NdRepositoryException;

    /**
     * Sets date when item was last modified.
     * @param lastModified date when item was last modified.
     * @param jdbcRepositoryItem item
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    void setLastModified(Date lastModified, NdJdbcRepositoryItem jdbcRepositoryItem) throws NdRepositoryException;

    /**
     * Loads repository config.
     * @param jdbcRepositoryConnection JDBC repository connection
     * @return repository config
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    NdRepositoryConfig loadRepositoryConfig(NdJdbcRepositoryConnection jdbcRepositoryConnection) throws NdRepositoryException;


    /*
     * Sets content of specified key item.
     * @param keyItem key
     * @param content item content
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    void setKeyItemContent(Object keyItem, byte[] content) throws NdRepositoryException;

    /**
     * Returns content of specified key item.
     * @param keyItem key
     * @return content of specified key item
     * @throws NdRepositoryException NdRepositoryException will be thrown if error occurs
     */
    byte[] getKeyItemContent(Object keyItem) throws NdRepositoryException;

}
