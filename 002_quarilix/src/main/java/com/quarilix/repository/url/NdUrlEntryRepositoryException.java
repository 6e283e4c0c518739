package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryException;

/** 
 * This class encapsulates the data relevant to a repository service 
 * failure in the URL repository.
 */
public class NdUrlEntryRepositoryException extends NdRepositoryException {

    /** 
     * Returns the name of the entry where the exception occurred.
     */
    public String getEntryName() {
        return entryName;
    }

    /** 
     * The name of the entry being processed when the exception occurred.
     */
    private String entryName;

    /** 
     * This constructor constructs new data with the given message.
     * The message should be localized and drawn from the Strings
     * file for the package.
     *  
     * @param message the message
     * @param entry the entry being processed
     *  during the exception
     * @exception NdRepositoryException
     *  thrown if the entry name cannot be read
     */
    NdUrlEntryRepositoryException(String message, NdUrlRepositoryEntry entry) throws NdRepositoryException {
        // Reading the name can throw, so building this exception can itself fail with
        // NdRepositoryException. The entry must not be null, and its name is captured once, here.
        super(message);
        entryName = entry.getName();
    }

    /** 
     * This constructor constructs new data with the given message.
     * The message should be localized and drawn from the Strings file
     *  for the package.
     *  
     * @param message the message
     * @param entry the entry being processed
     *  during the exception
     * @param cause the cause of the exception
     * @exception NdRepositoryException
     *  thrown if the entry name cannot be read
     */
    NdUrlEntryRepositoryException(String message, NdUrlRepositoryEntry entry, Throwable cause) throws NdRepositoryException {
        // Same as the two-argument form, with the underlying failure kept as the cause.
        super(message, cause);
        entryName = entry.getName();
    }
}
