package com.quarilix.repository.server;

/**
 * Information about a repository entry. An instance of this interface represents
 * a repository entry in the server side.
 */
public interface NdRepositoryRemoteEntry {

	/**
         * Gets the name of this entry.
         *
         * @return The entry's name.
         */
	String getName();

	/**
         * Returns true if this entry is a directory.
         *
         * @return true if this entry is a directory.
         */
	boolean isDirectory(); 
}
