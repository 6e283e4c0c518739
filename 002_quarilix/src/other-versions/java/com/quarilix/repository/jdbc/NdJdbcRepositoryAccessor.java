package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Date;
import java.util.Hashtable;

/** 
 * NdJdbcRepositoryAccessor interface.
 * Abstraction for how to work with a database.
 */
 public interface NdJdbcRepositoryAccessor
 {

     // methods for manipulating repository connection

     /**
      * Open connection to repository using the given configuration.
      * 
      * @param config - basic database connection configuration
      * 
      * @exception NdRepositoryException - if connection cannot be achieved
      */
     void openConnection(NdJdbcRepositoryConfig config) throws NdRepositoryException;


     /**
      * Open connection to repository using the given properties. This is backward
      * compatible mechanism to open database.
      * @exception NdRepositoryException if invalid properties are passed.
      */
     void openConnection(Hashtable props) throws NdRepositoryException;


     /**
      * Close connection to repository. 
      * Do any necessary garbage collection and shut down database connection.
      * 
      * @exception NdRepositoryException - if connection cannot be closed properly
      */
     void closeConnection() throws NdRepositoryException;



     // methods for finding/manipulating repository entries

     /**
      * Get the key of the repository.
      * 
      * @return key for repository
      * @exception NdRepositoryException - if the key cannot 
      *         be retreived.
      */
     Object getRepositoryKey() throws NdRepositoryException;


     /**
      * Create an array of entries in the given directory.
      * 
      * @param dir - the directory containing the entries of interest
      * @return array of entries in given directory
      * 
      * @exception NdRepositoryException - if array of entries cannot be retrieved
      */
      NdJdbcRepositoryEntry[] getEntries(NdJdbcRepositoryDirectory dir) 
         throws NdRepositoryException;


     /**
      * Create a directory inside the parent repository directory
      * 
      * @param repDir - the parent repository directory e.g. the repository itself
      * @param dir - the physical directory object to be added
      * @param attr - array of RepositoryEntryAttributes to be added
      * @return the key of the new directory
      * 
      * @exception NdRepositoryException - if entry cannot be inserted for any reason.
      */
     Object addDirectory(NdJdbcRepositoryDirectory repDir, 
                     NdJdbcRepositoryDirectory dir, 
                     NdRepositoryEntryAttribute[] attr)
         throws NdRepositoryException;


     /**
      * Remove the given directory and all of its contents from the
      * repository.
      *
      * @param dir - directory to be deleted
      * 
      * @exception NdRepositoryException - if the given directory could not
      *            be removed
      */
     void removeDirectory(NdJdbcRepositoryDirectory dir)
         throws NdRepositoryException;


     /**
      * Add the given object to the given repository as an item.
      * 
      * @param dir - parent directory of entry to be added (can be repository)
      * @param item - the RepositoryItem to be added
      * @param content - content of the item
      * @param attr - array of RepositoryEntryAttributes to be added
      * @return the key of the new item
      * 
      * @exception NdRepositoryException - if the object could not be added
      */
     Object addItem(NdJdbcRepositoryDirectory dir, NdJdbcRepositoryItem item, 
         byte[] content, NdRepositoryEntryAttribute[] attr)
         throws NdRepositoryException;


     /**
      * Remove the given item form the repository.
      * 
      * @param item - the item to be removed
      * 
      * @exception NdRepositoryException - if the object could not be found
      *            in the given directory, or there was another problem of any sort.
      */
     void removeItem(NdJdbcRepositoryItem item)
         throws NdRepositoryException;


     /**
      * Get the repository entry attributes associated with the given object.
      * Retrieve only aspects listed in the names parameter.
      * 
      * @param entry the entry whose attributes are to be retrieved
      * @param names - the names of parameters to return with the entry.
      *                If this array is null, then no parameters will be 
      *                retrieved. If it contains one entry, that must be '*' then
      *                all parameters are returned.  Otherwise, it is a string array
      *                containing the names of parameters to be returned.
      * @return array of RepositoryEntryAttributes
      * 
      * @exception NdRepositoryException - if retrieval failed
      */
      NdRepositoryEntryAttribute[] getEntryAttributes(NdJdbcRepositoryEntry entry, String[] names)
         throws NdRepositoryException;


     /**
      * Set repository entry attributes associated with the given object.
      * 
      * @param entry the entry to be updated
      * @param attr - array of RepositoryEntryAttributes
      * 
      * @exception NdRepositoryException - if parameter set failed
      */
      void setEntryAttributes(NdJdbcRepositoryEntry entry, NdRepositoryEntryAttribute[] attr)
         throws NdRepositoryException;


      /**
       * Look up the named entry in the given directory.
       * Return directory if attributes are not desired; 
       * otherwise an instance of the interior entry.
       * 
       * @param dir - parent directory containing the entry (can be repository)
       * @param name - name of entry to find
       * @return - the entry in the given directory given the specified name
       * 
       * @exception NdRepositoryException - if the entry is not found, or 
       *            there was another problem of any sort.
       */
      NdJdbcRepositoryEntry lookupEntry(NdJdbcRepositoryDirectory dir, String name)
         throws NdRepositoryException;



     // methods used by items to get/set item content

     /**
      * Get the content of the given item.
      * 
      * @param item - the item whose content is to be retreived
      * @return the item content
      * 
      * @exception NdRepositoryException - if the item could not be found
      *            in the given directory, or there was another problem of any sort.
      */
      byte[] getItemContent(NdJdbcRepositoryItem item)
         throws NdRepositoryException;


     /**
      * Set the content of the given item.
      * 
      * @param item - the item whose content is to be set
      * @param content - content of the given item
      * 
      * @exception NdRepositoryException - if the item could not be found
      *            in the given directory, or there was another problem of any sort.
      */
      void setItemContent(NdJdbcRepositoryItem item, byte[] content)
         throws NdRepositoryException;


      /**
       * Gets the LastModified property for this entry.
       *
       * @return the last modified version date
       */
      Date getLastModified(NdJdbcRepositoryItem item)
          throws NdRepositoryException;


      /**
       * Sets the LastModified property for this entry.
       *
       * @param lastModifiedDate the modification date to be set
       * @param item the entry
       */
      void setLastModified(Date lastModifiedDate, NdJdbcRepositoryItem item)
          throws NdRepositoryException;


      /**
       * Get the NdJdbcRepositoryConfig object that corresponds to this jdbc 
       * repository connection. If one is not found, this method returns null.
       * 
       * @param props - the connection properties
       * @return the NdJdbcRepositoryConfig object for this repository.
       */
      public NdJdbcRepositoryConfig lookupJdbcRepConfig(Hashtable props)
         throws NdRepositoryException;


     /**
      * Set the content of the given item.
      * 
      * @param itemKey - the key of the item whose content is to be set
      * @param name - name of item
      * @param content - content of the given item (can be an array of bytes)
      * 
      * @exception NdRepositoryException - if the item could not be found
      *            in the given directory, or there was another problem of any sort.
      */
      void setKeyItemContent(Object itemKey, String name, byte[] content)
         throws NdRepositoryException;


      /**
       * Get the content of the given item.
       * 
       * @param itemKey - the key of the item whose content is to be retrieved
       * @param name - name of item
       * 
       * @return - the content of the given item (can be an array of bytes)
       * 
       * @exception NdRepositoryException - if the item could not be found
       *            in the given directory, or there was another problem of any sort.
       */
       byte[] getKeyItemContent(Object itemKey, String name)
          throws NdRepositoryException;


}
